/*
 * Checks scanned QR code text and reports through a callback either the accepted URL with null, or
 * null with true on rejection, posting an analytics event for each accepted or rejected scan.
 * After each check, a shared flag refuses further scans for six seconds.
 */
package com.vallero.homeserviceswebkittemplate.qrcode

import android.webkit.URLUtil
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.URI
import java.util.Locale

class QRValidator {
    companion object {
        /**
         * Shared by all callers. While set, new scans are refused through their callback.
         */
        private var isValidating = false

        private val allowedDomains = listOf("retailer.example", "qrzebra.com", "qrcode-zebra.com")

        private fun hasAllowedHost(url: String): Boolean {
            // Host comparison ignores case; an unparsable URL or one without a host is rejected.
            val host = runCatching { URI(url).host }.getOrNull()?.lowercase(Locale.ROOT) ?: return false
            // Accepts the domain itself or any subdomain, e.g. shop.qrzebra.com, but not
            // otherqrzebra.com, since a dot must come before the match.
            return allowedDomains.any { host == it || host.endsWith(".$it") }
        }

        fun validateBarcode(barcodeUrl: String, callback: (String?, Boolean?) -> Unit) {
            var url = barcodeUrl
            if (!isValidating) {
                isValidating = true
                if (!barcodeUrl.startsWith("http")) {
                    url = "https://$barcodeUrl"
                }
                if (hasAllowedHost(url)) {
                    if (URLUtil.isNetworkUrl(url)) {
                        MXT3DCloudFragment.PostAnalyticsEvent("QR", "Scan", MXTAnalyticsEventActionEnum.VCEventActionSucceed, "success", url)
                        callback(url, null)
                    } else {
                        MXT3DCloudFragment.PostAnalyticsEvent("QR", "Scan", MXTAnalyticsEventActionEnum.VCEventActionFail, "fail", "$barcodeUrl | Couldn't create URL from the following string: $url")
                        callback(null, true)
                    }
                } else {
                    callback(null, true)
                    MXT3DCloudFragment.PostAnalyticsEvent("QR", "Scan", MXTAnalyticsEventActionEnum.VCEventActionFail, "fail", "$barcodeUrl | Invalid barcode detected!")
                }
                // Block further validations for a short time
                GlobalScope.launch(Dispatchers.Default) {
                    delay(6000)
                    isValidating = false
                }
            } else {
                // Scans arriving while the flag is set are refused without an analytics event.
                callback(null, true)
            }
        }
    }
}
