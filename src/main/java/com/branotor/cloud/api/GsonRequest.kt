/*
 * Volley GET request that sends the given headers and parses the JSON response into clazz with
 * Gson. Volley calls getHeaders when sending and parseNetworkResponse on its network thread. It
 * then calls deliverResponse with the parsed result, while decoding or JSON failures become a
 * ParseError for errorListener.
 */
package com.branotor.cloud.api

import android.util.Log

import com.android.volley.ParseError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.google.gson.JsonSyntaxException
import com.google.gson.Gson

import java.io.UnsupportedEncodingException
import java.util.LinkedHashMap

import com.android.volley.toolbox.HttpHeaderParser

class GsonRequest<T>(
    url: String,
    clazz: Class<T>,
    apiHeaders: Map<String, String>,
    queryParams: Map<String, String>? = null,
    listener: Listener<T>,
    errorListener: ErrorListener
) : com.android.volley.Request<T>(Method.GET, url, errorListener) {
    var clazz = clazz
    var apiHeaders = apiHeaders
    /**
     * A null map is treated as no parameters by getParams.
     */
    private var queryParams: Map<String, String>? = queryParams
    var listener = listener
    val gson = Gson()

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

    /**
     * Returns a list of extra HTTP headers to go along with this request.
     */

    override fun getHeaders(): Map<String, String> {
        // Logs only each header's name, not its value, under the HEADERS tag every time Volley
        // asks for the headers.
        for (h in apiHeaders) {
            Log.d("HEADERS", h.key)
        }
        return apiHeaders
    }

    override fun getParams(): Map<String, String> {

        return queryParams ?: LinkedHashMap()

    }


    override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
        return try {
            // Decoded with the charset the response declares before Gson reads the text.
            val json = String(
                response!!.data,
                charset(HttpHeaderParser.parseCharset(response.headers))
            )


            Response.success(gson.fromJson(json, clazz),
                HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            // A JSON syntax error is returned as a ParseError rather than thrown, so the request
            // ends through errorListener.
            Response.error(ParseError(e))
        }
    }

}
