/*
 * Lets a tester choose which catalog status, which product data states and which API environment
 * the shared ApiService singleton uses, and keeps those choices in a private SharedPreferences
 * file. onCreate binds the layout, opens the preferences and connects each control to a handler.
 * onResume reads the stored values back, checks the matching controls and pushes the values into
 * ApiService. Each handler updates ApiService first and then writes the service's resulting value
 * to preferences, so the stored copy follows the service. The companion's dialog opens this screen
 * only after the typed key matches.
 */
package com.vallero.homeserviceswebkittemplate.debug

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil

import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.shared.debug.DebugARProductsActivity
import com.branotor.cloud.api.ApiConfig
import com.branotor.cloud.api.ApiService
import com.branotor.cloud.logging.MXTLogging
import com.velrevio.mxt_ecomm_shared_android.utils.MagneticUtils

import ids.ViewIds
import binding.DebugMenuBindingBase

class DebugActivity : BackgroundLocationPermissionActivity() {
    /**
     * Assigned in onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var binding: DebugMenuBindingBase
    private var preferences: SharedPreferences? = null
    /**
     * Replaced with a fresh editor before every write, and each write ends with apply().
     */
    private var preferencesEditor: SharedPreferences.Editor? = null

    /**
     * The lint warning is suppressed because each edit chain calls apply() on the same line.
     */
    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_debug)

        // The handlers below call preferencesEditor!! on edit() of this object, so they depend on
        // this assignment having run first.
        preferences = this.getSharedPreferences(resources.getString(R.string.AR_PREFS), MODE_PRIVATE)

        // Listeners are attached before onResume restores state, so the restore steps can trigger
        // them.
        binding.catalogSelector.setOnCheckedChangeListener { _, checkedId -> onCatalogChecked(checkedId) }
        binding.discontinuedCheckBox.setOnCheckedChangeListener { _, isChecked -> onDiscontinuedToggled(isChecked) }
        binding.qaCheckBox.setOnCheckedChangeListener { _, isChecked -> onQaToggled(isChecked) }
        binding.prodActiveCheckBox.setOnCheckedChangeListener { _, isChecked -> onActiveToggled(isChecked) }
        binding.endPtSelector.setOnCheckedChangeListener { _, checkedId -> onEndpointChecked(checkedId) }
        findViewById<ConstraintLayout>(ViewIds.arProductsLayout).setOnClickListener { view -> onArClicked(view) }
    }

    override fun onResume() {
        super.onResume()
        // Restoring here rather than in onCreate re-reads preferences each time the screen comes
        // back to the foreground.
        restoreCatalogSettings()
    }

    private fun restoreCatalogSettings() {
        // With no stored value this defaults to the active status, so a fresh install selects the
        // active catalog. A stored string that matches no branch leaves both the radio group and
        // the service unchanged.
        val catalogToUse = preferences?.getString(resources.getString(R.string.CATALOG_TO_USE), ApiConfig.CatalogStatus.active.status)
        when (catalogToUse){
            ApiConfig.CatalogStatus.active.status -> {
                // Checking a radio button can fire the group's listener, which then writes the
                // same status back to preferences.
                binding.activeCatalogButton.isChecked = true
                ApiService.getInstance().setCatalogStatus(ApiConfig.CatalogStatus.active)
            }
            ApiConfig.CatalogStatus.latest.status -> {
                binding.latestCatalogButton.isChecked = true
                ApiService.getInstance().setCatalogStatus(ApiConfig.CatalogStatus.latest)
            }
            ApiConfig.CatalogStatus.staging.status -> {
                binding.stagingCatalogButton.isChecked = true
                ApiService.getInstance().setCatalogStatus(ApiConfig.CatalogStatus.staging)
            }
        }

        // When no set has been stored, whatever states the service already holds become the
        // default, so the loop below re-adds them.
        val preferenceDefaultStatuses = ApiService.getInstance().currentDataStates.map { it.state }.toMutableSet()
        // States are only added here, never removed. A state absent from the stored set keeps its
        // checkbox and its entry in the service as they were.
        preferences?.getStringSet(this.resources.getString(R.string.PRODUCT_DATA_STATE), preferenceDefaultStatuses)?.forEach {
            when (it) {
                ApiConfig.DataState.active.state -> {
                    // Changing the box can fire onActiveToggled, which saves the service's whole
                    // set again.
                    binding.prodActiveCheckBox.isChecked = true
                    ApiService.getInstance().addDataState(ApiConfig.DataState.active)
                }
                ApiConfig.DataState.qa.state -> {
                    binding.qaCheckBox.isChecked = true
                    ApiService.getInstance().addDataState(ApiConfig.DataState.qa)
                }
                ApiConfig.DataState.discontinued.state -> {
                    binding.discontinuedCheckBox.isChecked = true
                    ApiService.getInstance().addDataState(ApiConfig.DataState.discontinued)
                }
            }
        }

        // A missing key defaults to true (production). The comparison with true turns a null
        // result into false, which selects development.
        val isUsingProductionEndPt = preferences?.getBoolean(resources.getString(R.string.USING_PRODUCTION_ENDPT), true) == true
        if (isUsingProductionEndPt) {
            binding.productionEndPtButton.isChecked = true
            ApiService.getInstance().setAPIEnvironment(ApiConfig.Environment.prod)
        } else {
            binding.developmentEndPtButton.isChecked = true
            ApiService.getInstance().setAPIEnvironment(ApiConfig.Environment.dev)
        }
    }

    private fun onCatalogChecked(checkedId: Int) {
        when (checkedId) {
            R.id.activeCatalog -> {
                ApiService.getInstance().setCatalogStatus(ApiConfig.CatalogStatus.active)
                MXTLogging.WrappedLogPrintln("Set catalog state to ${ApiService.getInstance().currentCatalogStatus}")
            }
            R.id.latestCatalog -> {
                ApiService.getInstance().setCatalogStatus(ApiConfig.CatalogStatus.latest)
                MXTLogging.WrappedLogPrintln("Set catalog state to ${ApiService.getInstance().currentCatalogStatus}")
            }
            R.id.stagingCatalog -> {
                ApiService.getInstance().setCatalogStatus(ApiConfig.CatalogStatus.staging)
                MXTLogging.WrappedLogPrintln("Set catalog state to ${ApiService.getInstance().currentCatalogStatus}")
            }
            else -> {

            }
        }

        preferencesEditor = preferences?.edit()
        // For example, selecting the latest catalog sets the latest status in the service and then
        // stores that status's string under the catalog key.
        preferencesEditor!!.putString(this.resources.getString(R.string.CATALOG_TO_USE), ApiService.getInstance().currentCatalogStatus.status).apply()
    }

    private fun onDiscontinuedToggled(isChecked: Boolean) {
        if (isChecked) {
            ApiService.getInstance().addDataState(ApiConfig.DataState.discontinued)
        } else {
            ApiService.getInstance().removeDataState(ApiConfig.DataState.discontinued)
        }

        // Saving after the add or remove makes the stored set match the service's set.
        saveDataStates()
    }

    private fun onQaToggled(isChecked: Boolean) {
        if (isChecked) {
            ApiService.getInstance().addDataState(ApiConfig.DataState.qa)
        } else {
            ApiService.getInstance().removeDataState(ApiConfig.DataState.qa)
        }

        saveDataStates()
    }

    private fun onActiveToggled(isChecked: Boolean) {
        if (isChecked) {
            ApiService.getInstance().addDataState(ApiConfig.DataState.active)
        } else {
            ApiService.getInstance().removeDataState(ApiConfig.DataState.active)
        }

        saveDataStates()
    }

    private fun onEndpointChecked(checkedId: Int) {
        val useProductionEnv = when (checkedId) {
            R.id.productionEndPt -> {
                true
            }
            R.id.developmentEndPt -> {
                false
            }
            else -> return
        }

        preferencesEditor = preferences?.edit()
        preferencesEditor!!.putBoolean(this.resources.getString(R.string.USING_PRODUCTION_ENDPT), useProductionEnv).apply()

        // The preference is written before the service is switched. Both use the same flag, so
        // they agree.
        ApiService.getInstance().setAPIEnvironment(if(useProductionEnv) ApiConfig.Environment.prod else ApiConfig.Environment.dev)
        MXTLogging.WrappedLogPrintln("Set API Env to ${ApiService.getInstance().currentAPIEnvironment.endPoint}")
    }

    private fun onArClicked(view: View) {
        // Opens the AR product debug screen with this activity as the context.
        DebugARProductsActivity.start(this)
    }

    private fun saveDataStates() {
        // Logging is switched on before the message, so the message is emitted whatever the flag
        // held before.
        MXTLogging.ALLOWLOGGING = true
        // The service's states are copied into a new set of their strings. For example, if active
        // and qa are held and qa is unchecked, only the active string is stored.
        val dataStates = ApiService.getInstance().currentDataStates.map { it.state }.toMutableSet()
        MXTLogging.WrappedLogPrintln("Set Data States to ${dataStates.joinToString(",")}")

        preferencesEditor = preferences?.edit()
        preferencesEditor!!.putStringSet(this.resources.getString(R.string.PRODUCT_DATA_STATE), dataStates).apply()
    }

    /**
     * Because the companion is named KeyDialog, callers can reach the dialog as
     * DebugActivity.showKeyDialog(context) without creating the activity.
     */
    companion object KeyDialog {
        // Asks for the access key and opens the debug menu when it matches.
        fun showKeyDialog(context: Context) {
            val input = EditText(context)
            input.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The padding is converted from density-independent pixels, so the 8-unit inset looks
            // the same on screens of different density.
            val dp8 = MagneticUtils.dpToPx(context, 8f).toInt()
            input.setPadding(dp8, dp8, dp8, dp8)

            // Cancel has no listener, so it only dismisses the dialog. Continue compares the text
            // exactly, including case, and a mismatch just closes the dialog without opening
            // anything.
            androidx.appcompat.app.AlertDialog.Builder(context)
                    .setMessage("Enter key:")
                    .setView(input)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Continue") { _, _ ->
                        if (input.text.toString() == "DEBUG_KEY_PLACEHOLDER") {
                            // An explicit intent is started from the caller's context. The shown
                            // code adds no flags to it.
                            val intent = Intent(context, DebugActivity::class.java)
                            context.startActivity(intent)
                        }
                    }
                    .show()
        }
    }
}
