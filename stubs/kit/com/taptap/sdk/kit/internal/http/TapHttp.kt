/*
 * Stand-in for the kit's HTTP request builder (outside code of the library's maker, not available
 * here): builds requests on a base URL for TapHttpCall to send over HttpURLConnection.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.exception.TapTapException
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class TapHttpClient(private val baseUrl: String) {
    fun get(path: String) = TapHttpRequest("GET", resolve(path))

    fun postJson(path: String) = TapHttpRequest("POST", resolve(path))
        .addHeader("Content-Type", "application/json; charset=utf-8")

    /** A path resolves against the base URL whether or not it begins with "/". */
    private fun resolve(path: String) = baseUrl.trimEnd('/') + "/" + path.trimStart('/')
}

class TapHttpRequest(val method: String, private val url: String) {
    private val queries = mutableListOf<Pair<String, String>>()
    val headers = linkedMapOf<String, String>()
    var body: JSONObject? = null
        private set
    val backoffHandler = TapHttpBackoffHandler()

    fun addQuery(key: String, value: String) {
        queries += key to value
    }

    fun addHeader(key: String, value: String): TapHttpRequest = apply { headers[key] = value }

    fun addBody(body: JSONObject) {
        this.body = body
    }

    fun url(): URL {
        val query = queries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }
        return URL(if (query.isEmpty()) url else "$url?$query")
    }
}

/** The delay before each retry of one request, doubling from 200 ms. */
class TapHttpBackoffHandler {
    private var delayMillis = 200L

    fun nextDelay(): Long = delayMillis.also { delayMillis *= 2 }
}

/** The server answered with a status outside 2xx. */
class TapHttpException(val status: Int, body: String) : TapTapException("HTTP $status: $body")
