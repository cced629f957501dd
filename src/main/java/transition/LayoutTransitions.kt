package transition

import android.view.ViewGroup
import androidx.transition.TransitionManager

/**
 * Animates the next layout change of a view group.
 */
object LayoutTransitions {
    fun beginDelayed(viewGroup: ViewGroup) {
        TransitionManager.beginDelayedTransition(viewGroup)
    }
}
