package com.vallero.homeserviceswebkittemplate.shared.visualizer

import com.google.ar.core.TrackingState

/**
 * What VisualizerFragment reports to the screen that hosts it.
 */
interface VisualizerDelegate {
    /** @param success false when the product failed to load */
    fun onProductLoaded(success: Boolean)
    fun onPlacementReady()
    fun onPlacementConfirmed()
    fun onTrackingStateChanged(trackingState: TrackingState?)
    fun onAddToCartPressed()
    fun onOverlayOpened()
    fun onOverlayClosed()
    fun onProductDetailOpened()
    fun onProductDetailClosed()
    fun onArStopped()
}
