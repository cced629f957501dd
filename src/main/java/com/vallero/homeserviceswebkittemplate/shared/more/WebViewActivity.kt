/*
 * Shows one web page in a WebkitFragment inside the same layout used by the More detail screen.
 * start() packs the url and an optional header title into the intent and launches the screen for a
 * result. onCreate reads both extras back.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.shared.views.MagneticHeader
import ids.ViewIds

class WebViewActivity : BackgroundLocationPermissionActivity() {
    companion object {
        fun start(
            activity: Activity,
            url: String,
            title: String? = null
        ) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            activity.startActivityForResult(intent, 41)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_more_detail)

        // With no title passed to start, the extra is null and the header text is set to null.
        findViewById<MagneticHeader>(ViewIds.detailHeader).title.text = intent.getStringExtra("title")

        val url = intent.getStringExtra("url")
        // Only adds the fragment on first creation, because after recreation the restored one is
        // already there. A missing url leaves the container empty.
        if (savedInstanceState == null) url?.let {
            val fragment = WebkitFragment.newInstance(it)
            supportFragmentManager.beginTransaction()
                .add(R.id.detailFragmentContainer, fragment)
                .commit()
        }
    }
}
