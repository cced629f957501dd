/*
 * Collects a request's URL, target class, optional JSON body, headers, query parameters and
 * callbacks, then turns them into one of two Volley requests. getRequest builds a GsonGetRequest
 * whose URL carries the encoded query string, while postRequest builds a GsonPostRequest that
 * sends the body as JSON. Both nested requests send the same headers and decode the response bytes
 * with the charset from the response headers. They then map the JSON onto clazz with Gson and hand
 * the result to listener, or hand a ParseError to the error listener. Each builder call creates a
 * new request from the current field values.
 */
package com.branotor.cloud.api

import com.android.volley.ParseError
import com.android.volley.VolleyError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.google.gson.JsonSyntaxException
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import java.util.LinkedHashMap

import com.android.volley.toolbox.HttpHeaderParser

/**
 * Holds the request parameters and builds a GET or POST Gson request from them.
 */
class GenericGsonRequest<T> {
    lateinit var url: String
    lateinit var clazz: Class<T>
    /**
     * Optional, and only postRequest reads it, so it must be non-null by the time postRequest is
     * called.
     */
    var body: JsonObject? = null
    lateinit var apiHeaders: Map<String, String>
    /**
     * Private, so it can only be set through the constructor; a null map is treated as no
     * parameters.
     */
    private var queryParams: Map<String, String>? = null
    lateinit var listener: Listener<T>
    lateinit var error: ErrorListener

    constructor(
        url: String,
        clazz: Class<T>,
        body: JsonObject? = null,
        apiHeaders: Map<String, String>,
        queryParams: Map<String, String>? = null,
        listener: Listener<T>,
        error: ErrorListener
    ) {
        this.url = url
        this.clazz = clazz
        this.body = body
        this.apiHeaders = apiHeaders
        this.queryParams = queryParams
        this.listener = listener
        this.error = error

    }

    fun getRequest() : GsonGetRequest<T> {
        // Volley sends getParams only as a POST or PUT body, so a GET carries its query
        // parameters in the URL.
        val query = queryParams.orEmpty().entries.joinToString("&") {
            // Keys and values are form-encoded as UTF-8 and joined in the map's iteration order,
            // so {q: "a b", page: "2"} becomes q=a+b&page=2.
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        // A null or empty map leaves url unchanged; otherwise "?" and the joined string are
        // appended, giving for example items?q=a+b&page=2.
        return GsonGetRequest<T>(if (query.isEmpty()) url else "$url?$query", clazz, apiHeaders = apiHeaders,
            queryParams = queryParams, listener = listener, error = error)
    }

    fun postRequest() : GsonPostRequest<T> {
        // body!! throws a NullPointerException when no body was given, so body has to be set
        // before this is called.
        return GsonPostRequest<T>(url, clazz, body!!,
            apiHeaders = apiHeaders,
            queryParams = queryParams, listener = listener, error = error)
    }



    /**
     * Volley GET request that decodes the JSON response into clazz.
     */
    class GsonGetRequest<T>(
        url: String,
        clazz: Class<T>,
        body: HashMap<String, Any>? = null,
        apiHeaders: Map<String, String>,
        queryParams: Map<String, String>? = null,
        listener: Listener<T>,
        error: ErrorListener
    ) : com.android.volley.Request<T>(Method.GET, url, error) {
        var clazz : Class<T> = clazz
        var body = body
        var apiHeaders = apiHeaders
        private var queryParams : Map<String, String>? = queryParams
        var listener = listener
        var error = error
        val gson = Gson()

        override fun deliverResponse(response: T) {
            // Volley calls this with the object built by parseNetworkResponse once the request
            // succeeds.
            listener.onResponse(response)
        }

        /**
         * Returns a list of extra HTTP headers to go along with this request.
         */

        override fun getHeaders(): Map<String, String> {
            // The holder's header map is passed through unchanged.
            return apiHeaders
        }

        override fun getParams(): Map<String, String> {

            return queryParams ?: LinkedHashMap()

        }

        override fun parseNetworkError(volleyError: VolleyError?): VolleyError {

            return super.parseNetworkError(volleyError)
        }

        override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
            return try {
                // Decodes the raw bytes with the charset named in the response's Content-Type
                // header, or Volley's default when none is named.
                val json = String(
                    response!!.data,
                    charset(HttpHeaderParser.parseCharset(response.headers))
                )


                // Gson maps the text onto clazz, and the cache entry is derived from the
                // response's caching headers so Volley can cache or revalidate the result.
                Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response))
            } catch (e: UnsupportedEncodingException) {
                Response.error(ParseError(e))
            } catch (e: JsonSyntaxException) {
                // Malformed JSON is returned as a ParseError, which Volley passes to the error
                // listener instead of throwing.
                Response.error(ParseError(e))
            }
        }

    }

    /**
     * POST counterpart of GsonGetRequest; here the JSON body is required and is sent as the
     * request body.
     */
    class GsonPostRequest<T>(
        url: String,
        clazz: Class<T>,
        body: JsonObject,
        apiHeaders: Map<String, String>,
        queryParams: Map<String, String>? = null,
        listener: Listener<T>,
        error: ErrorListener
    ) : com.android.volley.Request<T>(Method.POST, url, error) {
        var clazz : Class<T> = clazz
        var body = body
        var apiHeaders = apiHeaders
        private var queryParams : Map<String, String>? = queryParams
        var listener = listener
        var error = error
        val gson = Gson()
        /**
         * Returns the raw POST or PUT body to be sent.
         */
        override fun getBody(): ByteArray {
            // Gson writes the JsonObject as JSON text, and toByteArray encodes it in UTF-8, which
            // matches the content type declared below.
            return gson.toJson(body).toByteArray()
        }

        override fun getBodyContentType(): String {
            return "application/json; charset=utf-8"
        }

        override fun deliverResponse(response: T) {
            listener.onResponse(response)
        }

        /**
         * Returns a list of extra HTTP headers to go along with this request.
         */

        override fun getHeaders(): Map<String, String> {
            return apiHeaders
        }

        override fun getParams(): Map<String, String> {

            return queryParams ?: LinkedHashMap()

        }

        override fun parseNetworkError(volleyError: VolleyError?): VolleyError {

            // The error is returned for Volley's own handling, which calls the error listener.
            // The GET request does the same.
            return super.parseNetworkError(volleyError)
        }
        /**
         * Parsing follows the same steps as GsonGetRequest: decode with the response charset, map
         * with Gson, and turn encoding or syntax failures into a ParseError.
         */
        override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
            return try {
                val json = String(
                    response!!.data,
                    charset(HttpHeaderParser.parseCharset(response.headers))
                )


                Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response))
            } catch (e: UnsupportedEncodingException) {
                Response.error(ParseError(e))
            } catch (e: JsonSyntaxException) {
                Response.error(ParseError(e))
            }
        }

    }
}
