/*
 * Stand-in for the kit's error extensions (outside code of the library's maker, not available here):
 * they read the HTTP status that a failed TapHttpCall keeps.
 */
package com.taptap.sdk.kit.internal.extensions

import com.taptap.sdk.kit.internal.http.TapHttpException

/** The server answered 5xx. */
val Throwable.isServerError: Boolean
    get() = (this as? TapHttpException)?.status in 500..599

/** The server refused the access token (401). */
fun Throwable.isTokenExpired(): Boolean = (this as? TapHttpException)?.status == 401
