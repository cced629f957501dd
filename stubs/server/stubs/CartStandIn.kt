/*
 * Stand-in for the shop's cart endpoint (config `add_to_cart`; no real shop exists for this project). It keeps carts
 * per guid and adds one entry per SKU; the shop's products are those of the AR catalog's data
 * (`stubs/data/ar/api/products.json`), any other SKU is refused. A request without a token and without a known cart
 * (a guest) gets a new cart guid.
 */
package stubs

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class CartStandIn : StandIn {
    private val mapper = ObjectMapper()

    /** Quantities per SKU, per cart guid. */
    val carts = ConcurrentHashMap<String, MutableMap<String, Int>>()

    override fun serves(request: StubRequest) = request.host == "www.shop.example" && request.path == "/rest/cart/add"

    override fun handle(request: StubRequest): StubResponse {
        val body = mapper.readTree(request.body)
        val known = mapper.readTree(File(StandInServers.dataDir, "data/ar/api/products.json")).map { it.path("sku").asText() }
        val cartId = body.path("cartId").asText(null)
        val guid = if (cartId != null && (carts.containsKey(cartId) || body.hasNonNull("token"))) cartId else UUID.randomUUID().toString()
        val cart = carts.getOrPut(guid) { mutableMapOf() }
        val modifications = body.path("orderEntries").map { entry ->
            val sku = entry.path("product").path("code").asText()
            val status = if (sku in known) "success" else "unknownIdentifier"
            if (sku in known) cart.merge(sku, entry.path("quantity").asInt(1), Int::plus)
            mapOf("statusCode" to status, "entry" to mapOf("product" to mapOf("sku" to sku)))
        }
        return StubResponse(200, mapper.writeValueAsString(mapOf("cart" to mapOf("guid" to guid), "cartModifications" to modifications)))
    }
}
