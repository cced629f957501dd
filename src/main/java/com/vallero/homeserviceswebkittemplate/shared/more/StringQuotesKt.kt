/*
 * Removes one double quote from each end, only when both are present.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

fun String.stripQuotes(): String = removeSurrounding("\"")
