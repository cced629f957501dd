/*
 * Stand-in servers: the app's outside servers (services backend, AR catalog API and CDN, analytics, cart) do not
 * exist here. This starts one HTTPS server (port 443) and one HTTP server (port 80) on this machine at the address
 * of the system property `stubs.address`; the app's host names reach it through the hosts file
 * `-Djdk.net.hosts.file` (stubs/hosts) and its self-signed certificate through the trust store (both in surefire's
 * argLine). Each request goes to the first stand-in that claims it (by host and path); every request is recorded.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One request as a stand-in sees it. */
class StubRequest(
    val method: String,
    val host: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray
) {
    val text: String get() = String(body, Charsets.UTF_8)
    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value
    override fun toString() = "$method https://$host$path${if (query.isEmpty()) "" else "?$query"} ${text.take(500)}"
}

class StubResponse(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
    constructor(status: Int, text: String, contentType: String = "application/json") :
        this(status, text.toByteArray(Charsets.UTF_8), contentType)
}

/** A stand-in for one outside server (or a part of one): answers the requests it claims. */
interface StandIn {
    fun serves(request: StubRequest): Boolean
    fun handle(request: StubRequest): StubResponse
}

object StandInServers {
    /** Every request received, oldest first. */
    val requests: MutableList<StubRequest> = CopyOnWriteArrayList()
    private val standIns = CopyOnWriteArrayList<StandIn>()
    private var started = false

    /** The folder `stubs/` with the stand-ins' data files. */
    val dataDir: File get() = File(System.getProperty("stubs.dir", "stubs"))

    @Synchronized
    fun start(vararg all: StandIn) {
        all.filter { s -> standIns.none { it.javaClass == s.javaClass } }.forEach { standIns += it }
        if (started) return
        val address = System.getProperty("stubs.address", "127.0.0.1")
        val https = HttpsServer.create(InetSocketAddress(address, 443), 50)
        https.httpsConfigurator = HttpsConfigurator(sslContext())
        val http = HttpServer.create(InetSocketAddress(address, 80), 50)
        for (server in listOf(https, http)) {
            server.createContext("/") { exchange -> dispatch(exchange) }
            server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in").apply { isDaemon = true } }
            server.start()
        }
        started = true
    }

    inline fun <reified T : StandIn> get(): T = find(T::class.java)

    fun <T : StandIn> find(type: Class<T>): T = type.cast(standInList().first { type.isInstance(it) })

    fun standInList(): List<StandIn> = standIns

    private fun dispatch(exchange: HttpExchange) {
        val response = try {
            val host = (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
            val uri = exchange.requestURI
            val query = (uri.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val headers = exchange.requestHeaders.entries.associate { it.key to it.value.joinToString(",") }
            val request = StubRequest(exchange.requestMethod, host, uri.rawPath, query, headers,
                exchange.requestBody.readBytes())
            requests += request
            standIns.firstOrNull { it.serves(request) }?.handle(request) ?: StubResponse(404, "{}")
        } catch (e: Throwable) {
            StubResponse(500, "{\"error\":\"${e.javaClass.simpleName}\"}")
        }
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }

    private fun sslContext(): SSLContext {
        val password = System.getProperty("stubs.keystorePassword", "changeit").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }
}
