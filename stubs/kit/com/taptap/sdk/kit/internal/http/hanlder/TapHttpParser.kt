/*
 * Stand-in for the kit's answer parser (outside code of the library's maker, not available here).
 */
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

interface TapHttpParser<T> {
    fun parse(body: String): T?

    /** Hands the body's `data` object (null when absent) to block. */
    class SdkDefaultParser<T>(private val block: (JsonObject?) -> T?) : TapHttpParser<T> {
        override fun parse(body: String): T? =
            block(TapJson.json.parseToJsonElement(body).jsonObject["data"] as? JsonObject)
    }
}
