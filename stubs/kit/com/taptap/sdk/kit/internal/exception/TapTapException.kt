/*
 * Stand-in for the kit's exception (outside code of the library's maker, not available here).
 */
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String) : Exception(message)
