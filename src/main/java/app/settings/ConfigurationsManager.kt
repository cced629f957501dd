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

/**
 * Loads one JSON file from assets once per process; every getter reads from that tree.
 */
open class ConfigurationsManager private constructor(context: Context, configurationPath: String) {

    companion object Factory {
        private var instance: ConfigurationsManager? = null

        /**
         * Only the first call loads a file; later calls return the existing instance and ignore
         * their arguments.
         */
        fun initialize(context: Context, configurationPath: String) : ConfigurationsManager {
            return instance ?: run {
                instance = ConfigurationsManager(context, configurationPath)
                instance!!
            }
        }

        /**
         * Throws IllegalAccessError until initialize has run.
         */
        fun getInstance() =
            instance ?: throw IllegalAccessError("ConfigurationsManager has not been initialized. " +
                "Call initialize(context) or initialize(context, configurationPath) before calling getInstance().")
    }

    private val objectMapper = ObjectMapper()

    private lateinit var configurations: JsonNode

    init {
        objectMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // An asset that cannot be opened becomes FileNotFoundException. A parse failure is only
        // logged, which leaves configurations unset, so any later getter throws
        // UninitializedPropertyAccessException.
        try {
            context.assets.open(configurationPath).use { `is` ->
                try {
                    BufferedInputStream(`is`).use { `input` ->
                        configurations = objectMapper.readTree(
                                `input`
                        )
                    }
                } catch (e: java.lang.Exception) {
                    Log.e("ShopApp","Unable to read configurations file", e)
                }
            }
        } catch (e: Exception) {
            throw FileNotFoundException(
                    "Could not find $configurationPath. Please make sure to include this file in Assets."
            )
        }
    }

    fun getConfigurations(): JsonNode {
        return configurations
    }

    fun getDeepLinkDomain() : String? {
        // findValue searches nested objects too and returns the first field with this name at any
        // depth, so keys must be unique across the whole file.
        val node = configurations.findValue("deep_link_domain")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getPrivacy() : String? {
        val node = configurations.findValue("privacy")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getTermsAndConditions() : String? {
        val node = configurations.findValue("terms_and_conditions")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getArLanding() : String? {
        val node = configurations.findValue("ar_landing")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getHome() : String? {
        val node = configurations.findValue("home")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getTrackOrder() : String? {
        val node = configurations.findValue("track_order")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getShareParameters() : String? {
        val node = configurations.findValue("share_parameters")
        return if (node.isMissingNode)
            null
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getCartClassClickElement() : String? {
        val node = configurations.findValue("cart_class_click_element")
        return if (node.isMissingNode)
            null
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getCartClassParent() : String? {
        val node = configurations.findValue("cart_class_parent")
        return if (node.isMissingNode)
            null
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getAddToCartProductIdJs() : String? {
        val node = configurations.findValue("add_to_cart_product_id_js")
        return if (node.isMissingNode)
            null
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getAuthCookie() : String? {
        val node = configurations.findValue("auth_cookie")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getServicesBaseUrl() : String? {
        val node = configurations.findValue("services_domain_id")
        val domain = if (node.isMissingNode)
            "demo"
        else
            objectMapper.treeToValue(node, String::class.java)

        return "https://${domain}.services.example"
    }

    fun getAddToCart() : String? {
        val node = configurations.findValue("add_to_cart")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getChangePassword() : String? {
        val node = configurations.findValue("change_password")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getAccountInfo() : String? {
        val node = configurations.findValue("account_info")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    /**
     * A null URL or a URL with no host returns false. A match needs the same host or a subdomain
     * of it. For example, "m.shop.test" matches the entry "shop.test", but "othershop.test" does
     * not, because a dot must come before the entry. Entries must be strings. They may be bare
     * hosts, full URLs, or start with dots, which are stripped. Entries that give no host are
     * skipped.
     */
    fun isWhitelistedDomain(url: String?) : Boolean {
        if (url != null) {
            val node = configurations.findValue("whitelisted_domains")
            val whitelistedDomains = if (node.isMissingNode)
                emptyList<Any?>()
            else
                objectMapper.treeToValue(node, MutableList::class.java)

            val urlHost = hostOf(url) ?: return false

            return whitelistedDomains.any {
                val domainHost = hostOf(it as String)?.trimStart('.')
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

    fun getCloudApiKey() : String {
        val node = configurations.findValue("mxt_cloud_api_key")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getApiKey() : String {
        val node = configurations.findValue("api_key")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getUser() : String {
        val node = configurations.findValue("user")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getPassword() : String {
        val node = configurations.findValue("pass")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    /**
     * Shared with the getters here, so changing its configuration also changes how they convert
     * values.
     */
    fun getObjectMapper(): ObjectMapper {
        return objectMapper
    }

    fun getHeader() : String {
        val node = configurations.findValue("header")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    fun getSubtext() : String {
        val node = configurations.findValue("subtext")
        return if (node.isMissingNode)
            ""
        else
            objectMapper.treeToValue(node, String::class.java)
    }

    /**
     * Both "FF0000" and "#FF0000" become "#FF0000", which parses to 0xFFFF0000. Color.parseColor
     * throws IllegalArgumentException for codes it does not recognise, such as a wrong digit
     * count.
     */
    fun parseColor(code: String): Int {
        val formatted_code = if (!code.startsWith("#") )
            "#$code"
        else
            code

        return Color.parseColor(formatted_code)
    }

    fun getPrimaryColor(): Int {
        val node = configurations.findValue("primary")
        val code = if (node.isMissingNode)
            "#FFFFFF"
        else
            objectMapper.treeToValue(node, String::class.java)

        return parseColor(code)
    }

    fun getAccentColor(): Int {
        val node = configurations.findValue("accent")
        val code = if (node.isMissingNode)
            "#FFFFFF"
        else
            objectMapper.treeToValue(node, String::class.java)

        return parseColor(code)
    }
}
