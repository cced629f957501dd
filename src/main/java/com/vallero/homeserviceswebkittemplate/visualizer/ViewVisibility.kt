package com.vallero.homeserviceswebkittemplate.visualizer

import android.os.Handler
import android.os.Looper
import android.view.View

fun View.hide(animated: Boolean = false) {
    postHide(this, animated)
}

fun View.show(animated: Boolean) {
    applyShow(this, animated)
}

/**
 * Hiding is always posted to the main looper. Showing enables the view immediately and enables it
 * again in the posted fade, so a hide posted earlier cannot leave it disabled.
 */
internal fun postHide(view: View, animated: Boolean = false) {
    Handler(Looper.getMainLooper()).post {
        applyHide(view, animated)
    }
}

private fun applyHide(view: View, animated: Boolean) {
    view.isEnabled = false
    view.isClickable = false
    // The non-animated case still goes through the animator (1 ms), so it replaces any alpha fade
    // already running.
    val duration = if (animated) 300L else 1L
    view.animate().setDuration(duration).alpha(0f).start()
}

private fun applyShow(view: View, animated: Boolean) {
    // Enabled before the fade-in starts, so the view responds to taps while still transparent.
    view.isEnabled = true
    view.isClickable = true
    Handler(Looper.getMainLooper()).post {
        view.isEnabled = true
        view.isClickable = true
        applyFadeIn(animated, view)
    }
}

private fun applyFadeIn(animated: Boolean, view: View) {
    val duration = if (animated) 300L else 1L
    view.animate().setDuration(duration).alpha(1f).start()
}
