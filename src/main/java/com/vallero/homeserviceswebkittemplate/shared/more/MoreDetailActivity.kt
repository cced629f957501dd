/*
 * Shows a single More item in its own screen, taking the item from a serializable intent extra.
 * start() packs the item and launches the screen for a result. onCreate sets the header title and
 * places the item's fragment. onBackPressed first lets a web fragment go back within itself.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.shared.enums.MoreNavigationItem
import com.vallero.homeserviceswebkittemplate.shared.views.MagneticHeader
import ids.ViewIds

class MoreDetailActivity : BackgroundLocationPermissionActivity() {
    /**
     * Kept so onBackPressed can check whether the shown fragment is a WebkitFragment; it stays
     * null when no valid item arrived.
     */
    private var fragment: Fragment? = null

    companion object {
        fun start(activity: Activity, item: MoreNavigationItem) {
            val intent = Intent(activity, MoreDetailActivity::class.java)
            intent.putExtra("MoreNavigationItem", item)
            activity.startActivityForResult(intent, 42)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_more_detail)

        // The safe cast gives null for a missing or wrongly typed extra, and then the screen stays
        // with no title and an empty container.
        val moreNavigationItem =
            intent?.getSerializableExtra("MoreNavigationItem") as? MoreNavigationItem

        moreNavigationItem?.let { item ->
            findViewById<MagneticHeader>(ViewIds.detailHeader).title.text = item.title

            // After recreation the container already holds the earlier fragment, so that one is
            // reused and the item's fragment is only added when nothing was restored.
            val restoredFragment =
                supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)
            val fragment = restoredFragment ?: item.fragment
            if (restoredFragment == null) fragment?.let {
                supportFragmentManager.beginTransaction()
                    .add(R.id.detailFragmentContainer, fragment)
                    .commit()
            }

            this.fragment = fragment
        }
    }

    override fun onBackPressed() {
        // When navigate(Backward) returns false, or the fragment is not a WebkitFragment, normal
        // back handling closes the screen. Otherwise the web fragment has handled the press.
        val webkitFragment = fragment as? WebkitFragment

        webkitFragment?.let { webkit ->
            if (!webkit.navigate(Navigation.Backward)) {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }
}
