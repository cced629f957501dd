/*
 * Builds a settings menu as a RecyclerView fed by a CategoryRecyclerAdapter with four sections:
 * profile, device, additional information and a version footer. Profile entries appear only when
 * their configuration values are non-empty, and device entries only when their feature flags are
 * on. One body binder draws every navigation row, highlighting the selected item on tablets. A
 * click stores the new selection, rebinds the list, posts an analytics event and hands the item to
 * MoreNavigationReceiver. The version header reads the app's version name from the package manager
 * each time it is bound.
 */
package settings

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.settings.ConfigurationsManager
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import com.vallero.homeserviceswebkittemplate.shared.enums.MoreNavigationItem
import com.vallero.homeserviceswebkittemplate.shared.receivers.MoreNavigationReceiver
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.velrevio.mxt_ecomm_shared_android.adapters.CategoryRecyclerAdapter
import util.ColorUtils

class SettingsFragment : Fragment() {

    /**
     * Assigned in onCreateView and used by updateSelection, which runs only from clicks on rows
     * this adapter has bound.
     */
    private lateinit var adapter: CategoryRecyclerAdapter
    /**
     * Item drawn highlighted on tablets; starts as AboutTheApp, is replaced on each click, and
     * nothing here saves it across recreation.
     */
    private var selectedItem = MoreNavigationItem.AboutTheApp

    /**
     * Header binder: shows the header data as the title when it is a String; any other value sets
     * the text to null.
     */
    private class StringItemBinder : CategoryRecyclerAdapter.Category.Binder() {
        override fun bind(holder: CategoryRecyclerAdapter.Holder, item: Any?, position: Int) {
            (holder.findView(R.id.tutTitle) as AppCompatTextView?)?.let {
                it.text = item as? String
            }
        }
    }

    /**
     * Posts a "Settings" / "Navigation" select event that carries the item's title.
     */
    private fun trackNavigation(navigationItem: MoreNavigationItem) {
        MXT3DCloudFragment.PostAnalyticsEvent(
            "Settings", "Navigation",
            MXTAnalyticsEventActionEnum.VCEventActionSelect, navigationItem.title, ""
        )
    }

    /**
     * The header text becomes the item handed to StringItemBinder when the header row is bound.
     */
    private fun addHeader(category: CategoryRecyclerAdapter.Category, headerText: String) {
        category.headerLayoutId = R.layout.list_header
        category.headerData = headerText
        category.headerBinder = StringItemBinder()
    }

    /**
     * All three list categories share this row layout and binding logic.
     */
    private fun configureItems(category: CategoryRecyclerAdapter.Category) {
        category.bodyLayoutId = R.layout.list_item
        category.bodyBinder = object : CategoryRecyclerAdapter.Category.Binder() {
            override fun bind(holder: CategoryRecyclerAdapter.Holder, item: Any?, position: Int) {
                (item as? MoreNavigationItem)?.let { navItem ->
                    holder.itemView.let { view ->
                        val titleView = holder.findView(R.id.tutTitle) as AppCompatTextView?
                        titleView?.text = navItem.title
                        // Colours change only on tablets; the else branch resets recycled rows to
                        // white/black so a row that was highlighted earlier does not keep the
                        // accent.
                        if (view.resources.getBoolean(R.bool.isTablet)) {
                            val config = ConfigurationsManager.factory.instance
                            if (navItem == selectedItem) {
                                view.setBackgroundColor(config.accentColor)
                                // Text colour comes from ColorUtils.contrastColor applied to the
                                // configured accent.
                                titleView?.setTextColor(ColorUtils.contrastColor(config.accentColor))
                            } else{
                                view.setBackgroundColor(Color.WHITE)
                                titleView?.setTextColor(Color.BLACK)
                            }
                        }
                        // The listener is set again on every bind, so a recycled view always acts
                        // on the item it currently shows.
                        view.setOnClickListener {
                            updateSelection(navItem)
                            MoreNavigationReceiver.sendMoreNavigation(it.context, navItem)
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: the field must hold the new item before the rebind so the old row loses its
     * highlight and the new one gains it.
     */
    private fun updateSelection(selectedItem: MoreNavigationItem) {
        this.selectedItem = selectedItem
        // A full rebind is used because two rows change at once, the old selection and the new
        // one.
        adapter.notifyDataSetChanged()
        trackNavigation(selectedItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_more_navigation, container, false)

        // A fresh adapter is built every time the view is created, so the categories reflect the
        // current configuration and flags.
        adapter = CategoryRecyclerAdapter()

        val profileSettings = CategoryRecyclerAdapter.Category("ProfileSettings")
        addHeader(profileSettings, "Profile Settings")
        configureItems(profileSettings)
        // Set because this category can end up with zero items when all three configuration values
        // are null or empty.
        profileSettings.headerRequiresItems = true
        val profileSettingsContents = mutableListOf<MoreNavigationItem>()
        // Each entry is added only when its configured value is non-null and non-empty, in this
        // fixed order.
        if (!ConfigurationsManager.factory.instance.accountInfo.isNullOrEmpty()) {
            profileSettingsContents.add(MoreNavigationItem.AccountInfo)
        }
        if (!ConfigurationsManager.factory.instance.changePassword.isNullOrEmpty()) {
            profileSettingsContents.add(MoreNavigationItem.ChangePassword)
        }
        if (!ConfigurationsManager.factory.instance.trackOrder.isNullOrEmpty()) {
            profileSettingsContents.add(MoreNavigationItem.TrackOrder)
        }
        profileSettings.items = profileSettingsContents
        adapter.addCategory(profileSettings)

        val deviceSettings = CategoryRecyclerAdapter.Category("DeviceSettings")
        addHeader(deviceSettings, "Device Settings")
        configureItems(deviceSettings)
        deviceSettings.headerRequiresItems = true
        val deviceSettingsContents = mutableListOf<MoreNavigationItem>()
        // Device entries depend only on feature flags, read once while the view is created.
        if (FeaturesManager.isMessagingEnabled) {
            deviceSettingsContents.add(MoreNavigationItem.NotificationPreferences)
        }
        if (FeaturesManager.isGeofenceEnabled) {
            deviceSettingsContents.add(MoreNavigationItem.LocationPreferences)
        }
        deviceSettings.items = deviceSettingsContents
        adapter.addCategory(deviceSettings)

        // headerRequiresItems is not set here because this list always has four items.
        val additionalInformation = CategoryRecyclerAdapter.Category("AdditionalInformation")
        addHeader(additionalInformation, "Additional Information")
        configureItems(additionalInformation)
        val additionalInfoContents = listOf<MoreNavigationItem>(
            MoreNavigationItem.ViewTutorial,
            MoreNavigationItem.TermsAndConditions,
            MoreNavigationItem.PrivacyPolicy,
            MoreNavigationItem.AboutTheApp
        )
        additionalInformation.items = additionalInfoContents
        adapter.addCategory(additionalInformation)

        // Header-only category: no items and no headerData, so the binder ignores its item
        // argument.
        val version = CategoryRecyclerAdapter.Category("Version")
        version.headerLayoutId = R.layout.version_number_cell
        version.headerBinder = object : CategoryRecyclerAdapter.Category.Binder() {
            override fun bind(holder: CategoryRecyclerAdapter.Holder, item: Any?, position: Int) {
                try {
                    // Leaves the cell unfilled when the fragment has no context.
                    val packageName = context?.packageName ?: return
                    val packageManager = context?.packageManager ?: return
                    // getPackageInfo can throw for an unknown package; the catch below only logs
                    // it, and the cell stays empty.
                    val pInfo = packageManager.getPackageInfo(packageName, 0)
                    pInfo?.versionName?.let { versionName ->
                        (holder.findView(R.id.versionNumber) as AppCompatTextView?)?.let {
                            o -> o.text = String.format(getString(R.string.version_format, versionName))
                        }
                    }
                } catch (e: Exception) {
                    Log.d("Brightlane", "Unable to get version number")
                }
            }
        }
        adapter.addCategory(version)

        // If the layout has no such RecyclerView, the adapter is never attached and nothing is
        // shown.
        view.findViewById<RecyclerView?>(R.id.moreNavigationRecyclerView)
            ?.adapter = adapter

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
