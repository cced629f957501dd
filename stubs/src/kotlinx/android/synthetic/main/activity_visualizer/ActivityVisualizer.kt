// Stands in for the view properties that the Kotlin Android Extensions compiler plugin (removed from
// Kotlin in 1.8) generated from res/layout/activity_visualizer.xml: each gives the activity's view
// with that id, so `import kotlinx.android.synthetic.main.activity_visualizer.*` stays.
package kotlinx.android.synthetic.main.activity_visualizer

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bobsfurniture.retail.R

val Activity.addToCart: View get() = findViewById(R.id.addToCart)
val Activity.closeButton: View get() = findViewById(R.id.closeButton)
val Activity.helpText: TextView get() = findViewById(R.id.helpText)
val Activity.moreOptions: AppCompatImageView get() = findViewById(R.id.moreOptions)
val Activity.moreOptionsTooltip: View get() = findViewById(R.id.moreOptionsTooltip)
val Activity.moreOptionsTooltipLayout: View get() = findViewById(R.id.moreOptionsTooltipLayout)
val Activity.productLoadingView: View get() = findViewById(R.id.productLoadingView)
val Activity.productPlacedBob: AppCompatImageView get() = findViewById(R.id.productPlacedBob)
val Activity.productPlacedSpeechBubble: AppCompatImageView get() = findViewById(R.id.productPlacedSpeechBubble)
val Activity.refreshControlsView: View get() = findViewById(R.id.refreshControlsView)
val Activity.snapAndShare: View get() = findViewById(R.id.snapAndShare)
