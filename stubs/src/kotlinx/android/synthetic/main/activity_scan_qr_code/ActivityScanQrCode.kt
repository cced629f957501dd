// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_scan_qr_code (a compiler plugin
// removed from Kotlin in 1.8): the views the activity reads by id, so its import stays.
package kotlinx.android.synthetic.main.activity_scan_qr_code

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bobsfurniture.retail.R

val Activity.closeButton: View get() = findViewById(R.id.closeButton)
val Activity.qr_tips_tv: TextView get() = findViewById(R.id.qr_tips_tv)
val Activity.scan_line_div: View get() = findViewById(R.id.scan_line_div)
