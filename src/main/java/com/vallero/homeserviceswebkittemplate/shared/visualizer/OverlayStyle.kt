package com.vallero.homeserviceswebkittemplate.shared.visualizer

/**
 * Content of an OverlayView; onDismiss runs when the user closes it.
 */
enum class OverlayStyle {
    Initial,
    TrackingChanged;

    var onDismiss: (() -> Unit)? = null
}
