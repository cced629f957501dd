package com.vallero.homeserviceswebkittemplate.managers

import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct

/**
 * Result holder with a product, its variants and an error
 */
data class CompletionData (
        var product: VisualizerProduct? = null,
        var variants: List<VisualizerProduct>? = null,
        val error: Error? = null
)
