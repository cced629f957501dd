/*
 * Runs one GsonRequest through a Volley RequestQueue whose network is an in-memory BaseHttpStack.
 * It then checks the MXTProduct parsed from the body and the cache entry written for the URL.
 */
package com.branotor.cloud.api

import com.android.volley.ExecutorDelivery
import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HttpResponse
import com.branotor.cloud.product.MXTProduct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GsonRequestTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun readsTheBodyInTheResponseCharsetIntoTheClassAndCachesIt() {
        val url = "https://api-host.example/ar-api/product/P-7"
        // The body is encoded in ISO-8859-1 and the Content-Type names that charset, so "Sofá"
        // comes through intact only if the request decodes with the response charset.
        val body = """{"productId":"P-7","name":"Sofá"}""".toByteArray(Charsets.ISO_8859_1)
        // Answers every request with status 200, the charset header and max-age=600, which makes
        // the response cacheable for the final cache check.
        val stack = object : BaseHttpStack() {
            override fun executeRequest(request: Request<*>, additionalHeaders: Map<String, String>) =
                HttpResponse(200, listOf(Header("Content-Type", "application/json; charset=ISO-8859-1"),
                    Header("Cache-Control", "max-age=600")), body)
        }
        val cache = DiskBasedCache(folder.root)
        // One network thread; ExecutorDelivery runs callbacks directly on that thread, so results
        // go into a blocking queue that the test thread polls.
        val queue = RequestQueue(cache, BasicNetwork(stack), 1, ExecutorDelivery(Executor { it.run() }))
        val delivered = LinkedBlockingQueue<Any>()
        queue.start()
        queue.add(GsonRequest(url, MXTProduct::class.java, mapOf("x-api-key" to "k"), null,
            { delivered.put(it) }, { delivered.put(it) }))
        val product = delivered.poll(20, TimeUnit.SECONDS) as MXTProduct
        queue.stop()

        assertEquals("P-7", product.mxtProductID)
        assertEquals("Sofá", product.name)
        assertNotNull(cache.get(url))
    }
}
