package com.vallero.homeserviceswebkittemplate.shared.enums

/**
 * Where an AR launch came from; description is the content type of the visualizer_launched event.
 */
enum class ARLaunchType(val description: String) {
    PDP("pdp"),
    Message("message"),
    Deeplink("deeplink"),
    Unknown("unknown")
}
