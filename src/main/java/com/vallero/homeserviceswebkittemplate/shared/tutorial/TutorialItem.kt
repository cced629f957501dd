/*
 * Carries one tutorial page's header, title, subtext and drawable resource id.
 */
package com.vallero.homeserviceswebkittemplate.shared.tutorial

import java.io.Serializable

data class TutorialItem(
    val header: String,
    val title: String,
    val subtext: String,
    val image: Int
) : Serializable
