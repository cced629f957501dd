package com.branotor.cloud.api

import android.util.Log

import com.android.volley.ParseError
import com.android.volley.h_2
import com.android.volley.j_2
import com.android.volley.j_2.a_2
import com.android.volley.j_2.b_2
import com.google.gson.JsonSyntaxException
import com.google.gson.d_2

import java.io.UnsupportedEncodingException
import java.util.LinkedHashMap

import t1.g_2

/**
 * Always issues a GET, and takes no body.
 */
class GsonRequest<T>(
    url: String,
    clazz: Class<T>,
    apiHeaders: Map<String, String>,
    queryParams: Map<String, String>? = null,
    listener: b_2<T>,
    errorListener: a_2
) : com.android.volley.Request<T>(Method.GET, url, errorListener) {
    var clazz = clazz
    var apiHeaders = apiHeaders
    private var queryParams: Map<String, String>? = queryParams
    var listener = listener
    val gson = d_2()

    override fun deliverResponse(response: T) {
        listener.a(response)
    }

    /**
     * Returns a list of extra HTTP headers to go along with this request.
     */

    override fun getHeaders(): Map<String, String> {
        // Logs only header names under the HEADERS tag, never their values. This runs every time
        // the headers are requested.
        for (h in apiHeaders) {
            Log.d("HEADERS", h.key)
        }
        return apiHeaders
    }

    override fun getParams(): Map<String, String> {

        return queryParams ?: LinkedHashMap()

    }


    /**
     * Only encoding and JSON syntax failures become a ParseError. Other exceptions, such as a null
     * response failing at the !!, propagate.
     */
    override fun parseNetworkResponse(response: h_2?): j_2<T> {
        return try {
            val json = String(
                response!!.b,
                charset(g_2.f(response.c))
            )


            j_2.c(gson.i(json, clazz),
                g_2.e(response))
        } catch (e: UnsupportedEncodingException) {
            j_2.a(ParseError(e))
        } catch (e: JsonSyntaxException) {
            j_2.a(ParseError(e))
        }
    }

}
