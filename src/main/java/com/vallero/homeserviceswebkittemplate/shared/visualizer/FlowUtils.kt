/*
 * Attaches a view to the given layout if it has no parent, then appends its id to the Flow's
 * references.
 */
package com.vallero.homeserviceswebkittemplate.shared.visualizer

import android.view.View
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout

fun Flow.addToFlow(view: View, inLayout: ConstraintLayout) {
    appendReference(view, inLayout)
}

private fun Flow.appendReference(view: View, inLayout: ConstraintLayout) {
    if (view.parent == null) {
        inLayout.addView(view)
    }
    // Rebuilds the id array with this id last; duplicates are not filtered out.
    referencedIds = referencedIds.toMutableList().apply {
        add(view.id)
    }.toIntArray()
}
