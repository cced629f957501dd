/*
 * Lists the rows of the More screen, each with its display title. The fragment getter builds a
 * row's screen. Web rows get a WebkitFragment for a URL from the current configuration, with
 * removeHtml set. The preference and about rows get their own fragment classes, and ViewTutorial
 * gets null.
 */
package com.vallero.homeserviceswebkittemplate.shared.enums

import androidx.fragment.app.Fragment
import app.settings.ConfigurationsManager
import com.vallero.homeserviceswebkittemplate.shared.more.AboutAppFragment
import com.vallero.homeserviceswebkittemplate.shared.more.LocationPreferencesFragment
import com.vallero.homeserviceswebkittemplate.shared.more.NotificationPreferencesFragment
import com.vallero.homeserviceswebkittemplate.shared.more.WebkitFragment
import java.io.Serializable

/**
 * The rows of the More list. [title] is unique (tablets find a shown fragment by it); [fragment] is a
 * new instance on each read, null where the row opens a screen of its own.
 */
enum class MoreNavigationItem(val title: String) : Serializable {
    AccountInfo("Account Info"),
    ChangePassword("Change Password"),
    TrackOrder("Track Order"),
    NotificationPreferences("Notification Preferences"),
    LocationPreferences("Location Preferences"),
    ViewTutorial("View Tutorial"),
    TermsAndConditions("Terms and Conditions"),
    PrivacyPolicy("Privacy Policy"),
    AboutTheApp("About the App");

    val fragment: Fragment?
        get() {
            // The configuration is read on every access, so a changed URL is used at the next
            // read.
            val config = ConfigurationsManager.factory.instance
            // This when covers every entry without an else, so a new entry does not compile until
            // it is given a branch.
            return when (this) {
                AccountInfo -> WebkitFragment.newInstance(config.accountInfo, removeHtml = true)
                ChangePassword -> WebkitFragment.newInstance(config.changePassword, removeHtml = true)
                TrackOrder -> WebkitFragment.newInstance(config.trackOrder, removeHtml = true)
                TermsAndConditions -> WebkitFragment.newInstance(config.termsAndConditions, removeHtml = true)
                PrivacyPolicy -> WebkitFragment.newInstance(config.privacy, removeHtml = true)
                NotificationPreferences -> NotificationPreferencesFragment()
                LocationPreferences -> LocationPreferencesFragment()
                AboutTheApp -> AboutAppFragment()
                ViewTutorial -> null
            }
        }
}
