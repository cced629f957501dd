/*
 * Loads a JSON asset once into a Jackson tree and exposes its fields through typed getters.
 * initialize must succeed before instance is read. A later initialize call returns the first
 * object whatever path it is given. Each getter searches the tree with findPath on every access
 * and converts the node with treeToValue, or returns a fixed default when the key is absent: an
 * empty string, null, a default domain or white. Besides plain values, the class checks URL hosts
 * against a configured domain list and turns color codes into Android color ints.
 */
package app.settings

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.BufferedInputStream
import java.io.FileNotFoundException

open class ConfigurationsManager private constructor(context: Context, configurationPath: String) {

    companion object factory {
        private var loaded: ConfigurationsManager? = null

        /**
         * loaded is assigned only after the constructor returns, so a failed load leaves it null
         * and a later call tries the asset again.
         */
        fun initialize(context: Context, configurationPath: String) : ConfigurationsManager {
            return loaded ?: run {
                loaded = ConfigurationsManager(context, configurationPath)
                loaded!!
            }
        }

        /**
         * Throws IllegalAccessError until initialize has completed once.
         */
        val instance: ConfigurationsManager
            get() = loaded ?: throw IllegalAccessError("ConfigurationsManager has not been initialized. " +
                "Call initialize(context) or initialize(context, configurationPath) before reading instance.")
    }

    val objectMapper = ObjectMapper()

    lateinit var configurations: JsonNode
        private set

    init {
        // These settings stop this mapper's later conversions from failing on properties the
        // target type does not declare or ignores.
        objectMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // An asset that cannot be opened becomes FileNotFoundException. A parse failure is
        // logged and thrown as IllegalStateException, so construction fails and nothing is
        // cached.
        try {
            context.assets.open(configurationPath).use { assetStream ->
                try {
                    BufferedInputStream(assetStream).use { input ->
                        configurations = objectMapper.readTree(
                                input
                        )
                    }
                } catch (e: java.lang.Exception) {
                    Log.e("ShopApp","Unable to read configurations file", e)
                    throw IllegalStateException("Unable to read $configurationPath", e)
                }
            }
        } catch (e: Exception) {
            // The outer catch would otherwise also catch the parse failure, so it is rethrown
            // unchanged here. Any other exception is replaced by a FileNotFoundException that does
            // not carry the original cause.
            if (e is IllegalStateException) throw e
            throw FileNotFoundException(
                    "Could not find $configurationPath. Please make sure to include this file in Assets."
            )
        }
    }

    val deepLinkDomain : String get() {
        // findPath searches nested objects too and returns the first field with this name at any
        // depth, so keys must be unique across the whole file.
        val node = configurations.findPath("deep_link_domain")
        // An absent key yields an empty string, so callers cannot tell a missing value from an
        // empty one.
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val privacy : String get() {
        val node = configurations.findPath("privacy")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val termsAndConditions : String get() {
        val node = configurations.findPath("terms_and_conditions")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val arLanding : String get() {
        val node = configurations.findPath("ar_landing")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val home : String get() {
        val node = configurations.findPath("home")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val trackOrder : String get() {
        val node = configurations.findPath("track_order")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    /**
     * The nullable getters return null for an absent key, which lets callers tell absent from
     * empty.
     */
    val shareParameters : String? get() {
        val node = configurations.findPath("share_parameters")
        return if (node.isMissingNode)
            null
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val cartClassClickElement : String? get() {
        val node = configurations.findPath("cart_class_click_element")
        return if (node.isMissingNode)
            null
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val cartClassParent : String? get() {
        val node = configurations.findPath("cart_class_parent")
        return if (node.isMissingNode)
            null
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val addToCartProductIdJs : String? get() {
        val node = configurations.findPath("add_to_cart_product_id_js")
        return if (node.isMissingNode)
            null
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val authCookie : String get() {
        val node = configurations.findPath("auth_cookie")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    /**
     * The domain value becomes the leading host label of a fixed service URL. For example, a value
     * of "shop" gives a host starting with "shop.", and a missing key gives "demo".
     */
    val servicesBaseUrl : String get() {
        val node = configurations.findPath("services_domain_id")
        val domain = if (node.isMissingNode)
            "demo"
        else
            objectMapper.treeToValue(node, String::class.java)

        return "https://${domain}.services.example"
    }

    val addToCart : String get() {
        val node = configurations.findPath("add_to_cart")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val changePassword : String get() {
        val node = configurations.findPath("change_password")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val accountInfo : String get() {
        val node = configurations.findPath("account_info")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    /**
     * A null URL, a URL with no host, or a missing list all give false. The list is read from the
     * tree again on every call.
     */
    fun isWhitelistedDomain(url: String?) : Boolean {
        if (url != null) {
            val node = configurations.findPath("whitelisted_domains")
            val whitelistedDomains = if (node.isMissingNode)
                emptyList<Any?>()
            else
                objectMapper.treeToValue(node, MutableList::class.java)

            val urlHost = hostOf(url) ?: return false

            return whitelistedDomains.any {
                // Leading dots are stripped, so the entries ".shop.com" and "shop.com" act alike.
                // Empty hosts are skipped so they cannot match everything.
                val domainHost = hostOf(it as String)?.trimStart('.')
                // A host matches only on an exact match or at a dot boundary. With the entry
                // "shop.com", "m.shop.com" matches but "myshop.com" does not, because it does not
                // end with ".shop.com".
                !domainHost.isNullOrEmpty() &&
                    (urlHost == domainHost || urlHost.endsWith(".$domainHost"))
            }
        }
        return false
    }

    private fun hostOf(value: String): String? {
        val trimmed = value.trim()
        val withScheme = if (trimmed.contains("://")) trimmed else "https://$trimmed"
        return Uri.parse(withScheme).host?.lowercase()
    }

    val cloudApiKey : String get() {
        val node = configurations.findPath("mxt_cloud_api_key")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val apiKey : String get() {
        val node = configurations.findPath("api_key")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val user : String get() {
        val node = configurations.findPath("user")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val password : String get() {
        val node = configurations.findPath("pass")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val header : String get() {
        val node = configurations.findPath("header")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    val subtext : String get() {
        val node = configurations.findPath("subtext")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    /**
     * A code without a leading '#' gets one, so "FF0000" becomes "#FF0000". Color.parseColor
     * throws IllegalArgumentException for a code it cannot read.
     */
    fun parseColor(code: String): Int {
        val formatted_code = if (!code.startsWith("#") )
            "#$code"
        else
            code

        return Color.parseColor(formatted_code)
    }

    val primaryColor : Int get() {
        val node = configurations.findPath("primary")
        // An absent key falls back to white. A present but malformed value throws from parseColor.
        val code = if (node.isMissingNode)
            "#FFFFFF"
        else
            objectMapper.treeToValue(node, String::class.java)

        return parseColor(code)
    }

    val accentColor : Int get() {
        val node = configurations.findPath("accent")
        val code = if (node.isMissingNode)
            "#FFFFFF"
        else
            objectMapper.treeToValue(node, String::class.java)

        return parseColor(code)
    }
}
