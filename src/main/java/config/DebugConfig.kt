package config

import com.bobsfurniture.retail.BuildConfig

object DebugConfig {
    /**
     * WebView contents can be inspected only in debug builds.
     */
    val EnableWebDebugging: Boolean = BuildConfig.DEBUG
}
