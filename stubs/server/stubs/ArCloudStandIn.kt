/*
 * Stand-in for the AR catalog API `https://api-host.example/ar-api` (and its development endpoint on
 * `dev.api-host.example`, which the debug menu selects), its CDN (the manifest's cacheDomain,
 * `https://cdn.api-host.example/`) and its analytics upload (`https://analytics.api-host.example/v3/events/`); no
 * real backend exists for this project. The API answers from stubs/data/ar/api (discover, manifest, categories,
 * products with their query filters, variants) to requests that carry an X-API-Key; the CDN serves the files
 * under stubs/data/ar/cdn byte for byte; analytics keeps the events posted with a key and answers 200.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ArCloudStandIn : StandIn {
    private val data get() = File(StandInServers.dataDir, "data/ar")

    /** The analytics events received, oldest first. */
    val events: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** CDN answers wait this long (a test sets it to outlast the app's download timeout). */
    @Volatile var cdnDelayMillis = 0L

    override fun serves(request: StubRequest) = request.host == "cdn.api-host.example" ||
        request.host == "analytics.api-host.example" ||
        (request.host in listOf("api-host.example", "dev.api-host.example") && request.path.startsWith("/ar-api/"))

    override fun handle(request: StubRequest): StubResponse = when (request.host) {
        "cdn.api-host.example" -> cdn(request.path)
        "analytics.api-host.example" -> analytics(request)
        else -> api(request)
    }

    private fun cdn(path: String): StubResponse {
        Thread.sleep(cdnDelayMillis)
        val file = File(data, "cdn" + path)
        if (path.contains("..") || !file.isFile) return StubResponse(404, "")
        return StubResponse(200, file.readBytes(), "application/octet-stream")
    }

    private fun analytics(request: StubRequest): StubResponse {
        if (request.method != "POST" || request.path != "/v3/events/") return StubResponse(404, "{}")
        if (request.query["key"].isNullOrBlank()) return StubResponse(401, "{}")
        JsonParser.parseString(request.text).asJsonObject.getAsJsonArray("events").forEach { events += it.asJsonObject }
        return StubResponse(200, "{}")
    }

    private fun api(request: StubRequest): StubResponse {
        if (request.header("X-API-Key").isNullOrBlank()) return json(401, JsonObject())
        val path = request.path.removePrefix("/ar-api").split('/').filter { it.isNotEmpty() }
        val products = read("products.json").asJsonArray.map { it.asJsonObject }
        val found = when {
            path == listOf("discover") -> read("discover.json")
            path == listOf("manifest") -> read("manifest.json")
            path == listOf("product-categories") -> read("product-categories.json")
            path == listOf("products") -> page(products.filter { matches(it, request.query) }, request.query["page"])
            path.size == 3 && path[0] == "product-category" && path[2] == "products" ->
                page(products.filter { p -> p.getAsJsonArray("categoryIds")?.any { it.asString == path[1] } == true }, null)
            path == listOf("product", "random", "ar") ->
                products.filter { it.get("isARCompatible")?.asBoolean == true }.randomOrNull()
            path.size == 3 && path[0] == "product" && path[2] == "variants" ->
                read("variants.json").asJsonObject.get(path[1]) ?: JsonArray()
            path.size == 2 && path[0] == "product" -> products.firstOrNull { it.get("sku")?.asString == path[1] }
            path.size == 2 && path[0] == "productById" -> products.firstOrNull { it.get("productId")?.asString == path[1] }
            path.size == 2 && path[0] == "productsBySku" ->
                JsonArray().apply { products.filter { it.get("sku")?.asString == path[1] }.forEach { add(it) } }
            else -> null
        }
        return if (found == null) json(404, JsonObject()) else json(200, found)
    }

    /** The query filters of /products: page, searchTerm (in the name), type, pid, sku, state. */
    private fun matches(product: JsonObject, query: Map<String, String>): Boolean {
        fun field(name: String) = product.get(name)?.asString ?: ""
        val term = query["searchTerm"] ?: ""
        return field("name").contains(term, ignoreCase = true) &&
            (query["type"].isNullOrEmpty() || field("type") == query["type"]) &&
            (query["pid"] == null || field("productId") == query["pid"]) &&
            (query["sku"] == null || field("sku") == query["sku"]) &&
            (query["state"] == null || field("state") == query["state"])
    }

    private fun page(products: List<JsonObject>, page: String?): JsonObject {
        val perPage = 20
        val number = page?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val list = JsonArray().apply { products.drop((number - 1) * perPage).take(perPage).forEach { add(it) } }
        return JsonObject().apply {
            addProperty("page", number)
            addProperty("productsPerPage", perPage)
            addProperty("totalPageCount", (products.size + perPage - 1) / perPage)
            addProperty("totalProductsCount", products.size)
            add("products", list)
        }
    }

    private fun read(name: String): JsonElement = JsonParser.parseString(File(data, "api/$name").readText())

    private fun json(status: Int, body: JsonElement) =
        StubResponse(status, Gson().toJson(body), "application/json; charset=utf-8")
}
