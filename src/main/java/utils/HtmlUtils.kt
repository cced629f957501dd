package utils

import androidx.core.text.HtmlCompat

object HtmlUtils {
    /**
     * Message texts come as HTML; this gives the styled text a notification or view shows.
     */
    fun fromHtml(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
