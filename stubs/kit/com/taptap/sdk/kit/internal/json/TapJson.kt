/*
 * Stand-in for the kit's shared JSON settings (outside code of the library's maker, not available here).
 */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json = Json { ignoreUnknownKeys = true }
}
