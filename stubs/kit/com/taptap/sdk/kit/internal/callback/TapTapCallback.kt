/*
 * Stand-in for the kit's result callback (outside code of the library's maker, not available here).
 */
package com.taptap.sdk.kit.internal.callback

import com.taptap.sdk.kit.internal.exception.TapTapException

interface TapTapCallback<T> {
    fun onSuccess(data: T)

    fun onFail(exception: TapTapException)
}
