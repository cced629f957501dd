/*
 * Shows a location preferences screen whose title, when tapped, opens the system settings page for
 * this app so the user can change its permissions there. The fragment keeps no state, and
 * everything is set up in onCreateView.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.bobsfurniture.retail.R

class LocationPreferencesFragment : Fragment() {

    /*
    region private functions
    -----------------------------------------------------------------
    */
    private fun openAppSettings(view: View?) {
        // With no attached activity the tap does nothing.
        activity?.apply {
            // The package: URI selects this app's own details page.
            val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:$packageName")
            ).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                // Assigning flags replaces any earlier flags rather than adding to them; NEW_TASK
                // opens settings in its own task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        }
    }
    /*
    endregion
    -----------------------------------------------------------------
    */

    /*
    region lifecycle
    -----------------------------------------------------------------
    */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_location_preferences, container, false)

        view.findViewById<AppCompatTextView>(R.id.tutTitle)?.setOnClickListener {
            openAppSettings(it)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /*
    endregion
    -----------------------------------------------------------------
    */
}
