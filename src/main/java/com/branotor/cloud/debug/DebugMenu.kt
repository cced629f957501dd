/*
 * Builds a debug popup below a menu button and shows it at once during construction; there is no
 * separate show call. Each row pairs a layout with a checkbox bound to a DebugViewManager flag.
 * Checkboxes start from the current flag values, and any toggle writes the new state straight back
 * to that flag. Read-only fields show the active binary folder name and, when a product is placed,
 * its bounds, product id and SKU.
 */
package com.branotor.cloud.debug

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.branotor.cloud.R
import com.branotor.cloud.assets.MXTManifestManager
import com.branotor.cloud.fragment.MXT3DCloudFragment

/**
 * The fragment is kept to read the placed product and its bounds; menuButton and context are used
 * only during construction.
 */
class DebugMenu (menuButton: View,
                 context: Context,
                 private val mxtFragment : MXT3DCloudFragment) {

    private var debugPopupView: View
    private var mPopupWindow: PopupWindow

    init {
        val inflater = context.getSystemService (Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        debugPopupView = inflater.inflate (R.layout.debug_popup_window, null)

        // Width is a fixed 670 pixels and height wraps the content; the true argument makes the
        // window focusable.
        mPopupWindow = PopupWindow (debugPopupView, 670, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        setUpMenuItems ()
        // Items are set up before showing, so the checkboxes already match the flags. The window
        // is shifted 153 pixels left of the button's left edge and sits flush below it.
        mPopupWindow.showAsDropDown (menuButton, -153, 0)
    }

    /*** Callback on a checkbox toggle
     */
    private fun setDebugAction (checkBoxLayout: Int) {
        // Reads the checkbox's checked state after it has already changed, whether the checkbox
        // itself or its row changed it, and copies it to the matching flag. An id not listed here
        // does nothing.
        val checkBox = debugPopupView.findViewById<CheckBox> (checkBoxLayout)
        when (checkBoxLayout) {
            R.id.ground_plane_checkBox -> DebugViewManager.showGroundPlanes = checkBox.isChecked
            R.id.point_cloud_checkBox -> DebugViewManager.showPointCloud = checkBox.isChecked
            R.id.fps_counter_checkBox -> DebugViewManager.showFPS = checkBox.isChecked
            R.id.hide_reticle_checkBox -> DebugViewManager.hideReticle = checkBox.isChecked
            R.id.tracking_mode_checkBox -> DebugViewManager.showTrackingState = checkBox.isChecked
            R.id.bounding_box_checkBox -> DebugViewManager.showBoundingBox = checkBox.isChecked
            R.id.node_position_checkBox -> DebugViewManager.showNodePosition = checkBox.isChecked
            R.id.hide_product_checkBox -> {
                DebugViewManager.hideProduct = checkBox.isChecked
            }
            R.id.no_video_checkBox -> {
                DebugViewManager.noVideo = checkBox.isChecked
            }
        }
    }

    private fun setUpCheckBoxMenuItem(menuItemLayout: Int, checkBoxLayout: Int) {
        val menu = debugPopupView.findViewById<RelativeLayout> (menuItemLayout)
        val checkBox = menu.findViewById<CheckBox> (checkBoxLayout)

        // This maps the row id, not the checkbox id, so the pairs here and in setDebugAction must
        // describe the same flags. An unknown row gives null and leaves the checkbox at its layout
        // default.
        val isChecked = when (menuItemLayout) {
            R.id.ground_plane -> DebugViewManager.showGroundPlanes
            R.id.point_cloud -> DebugViewManager.showPointCloud
            R.id.fps_counter -> DebugViewManager.showFPS
            R.id.hide_reticle -> DebugViewManager.hideReticle
            R.id.tracking_mode -> DebugViewManager.showTrackingState
            R.id.bounding_box -> DebugViewManager.showBoundingBox
            R.id.node_position -> DebugViewManager.showNodePosition
            R.id.hide_product -> DebugViewManager.hideProduct
            R.id.no_video -> DebugViewManager.noVideo!!
            else -> null
        }

        isChecked?.let {
            checkBox.isChecked = it
        }

        // A tap on the checkbox toggles it by itself, so only the flag needs writing.
        checkBox.setOnClickListener {setDebugAction (checkBoxLayout)}
        // A tap elsewhere on the row flips the checkbox here first, so setDebugAction reads the
        // new state.
        menu.setOnClickListener {
            checkBox.isChecked = !checkBox.isChecked
            setDebugAction (checkBoxLayout)
        }
    }

    private fun setUpMenuItems() {
        setUpCheckBoxMenuItem(R.id.ground_plane, R.id.ground_plane_checkBox)
        setUpCheckBoxMenuItem(R.id.point_cloud, R.id.point_cloud_checkBox)
        setUpCheckBoxMenuItem(R.id.fps_counter, R.id.fps_counter_checkBox)
        setUpCheckBoxMenuItem(R.id.hide_reticle, R.id.hide_reticle_checkBox)
        setUpCheckBoxMenuItem(R.id.tracking_mode, R.id.tracking_mode_checkBox)
        setUpCheckBoxMenuItem(R.id.bounding_box, R.id.bounding_box_checkBox)
        setUpCheckBoxMenuItem(R.id.node_position, R.id.node_position_checkBox)
        setUpCheckBoxMenuItem(R.id.hide_product, R.id.hide_product_checkBox)
        setUpCheckBoxMenuItem(R.id.no_video, R.id.no_video_checkBox)

        var textView = debugPopupView.findViewById<TextView> (R.id.bin_cache_ver_name_value)
        // Shows empty text when no manifest is loaded.
        textView.text = MXTManifestManager._manifest?.activeBinaryFolderName

        // Product fields are filled only while a product is placed; otherwise they keep their
        // layout text.
        mxtFragment.getPlacedProduct()?.let {
            mxtFragment.getPlacedProductBounds()?.let {
                // Center and extents each fill three x, y and z fields, and extents are shown as
                // the size.
                val center = mxtFragment.getPlacedProductBounds()!!.center
                val extents = mxtFragment.getPlacedProductBounds()!!.extents

                textView = debugPopupView.findViewById (R.id.model_space_bounds_center_x_value)
                textView.text = center.x.toString ()

                textView = debugPopupView.findViewById (R.id.model_space_bounds_center_y_value)
                textView.text = center.y.toString ()

                textView = debugPopupView.findViewById (R.id.model_space_bounds_center_z_value)
                textView.text = center.z.toString ()

                textView = debugPopupView.findViewById (R.id.model_space_bounds_size_x_value)
                textView.text = extents.x.toString ()

                textView = debugPopupView.findViewById (R.id.model_space_bounds_size_y_value)
                textView.text = extents.y.toString ()

                textView = debugPopupView.findViewById (R.id.model_space_bounds_size_z_value)
                textView.text = extents.z.toString ()
            }

            // An id or SKU that is null or empty leaves its field at the layout text.
            if (!mxtFragment.getPlacedProduct()!!.mxtProductID.isNullOrEmpty()) {
                textView = debugPopupView.findViewById (R.id.product_id_value)
                textView.text = mxtFragment.getPlacedProduct()?.mxtProductID
            }

            if (!mxtFragment.getPlacedProduct()!!.sku.isNullOrEmpty()) {
                textView = debugPopupView.findViewById (R.id.client_sku_value)
                textView.text = mxtFragment.getPlacedProduct()?.sku
            }
        }
    }
}
