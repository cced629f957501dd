package com.vallero.homeserviceswebkittemplate.shared.more

import kotlin.text.k_2

/**
 * evaluateJavascript results arrive JSON-encoded, so a string result carries surrounding double
 * quotes.
 */
fun String.stripQuotes(): String = k_2.Z(this, "\"")
