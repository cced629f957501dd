package com.vallero.homeserviceswebkittemplate.shared.more

/**
 * A step in the web view's history.
 */
enum class Navigation {
    Forward,
    Backward
}
