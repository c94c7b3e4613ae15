/*
 * Stand-in for the kit's retry rule (outside code of the library's maker, not available here).
 */
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.http.TapHttpBackoffHandler
import java.io.IOException
import kotlinx.coroutines.delay

interface TapHttpRetry {
    /** Whether to send the request again after its attempt-th failure; waits before a retry. */
    suspend fun retry(attempt: Int, error: Throwable): Boolean

    /** Retries a failed connection up to 3 times with the handler's growing delay; an HTTP answer is not retried. */
    class SdkDefault(private val backoffHandler: TapHttpBackoffHandler) : TapHttpRetry {
        override suspend fun retry(attempt: Int, error: Throwable): Boolean {
            if (error !is IOException || attempt > 3) return false
            delay(backoffHandler.nextDelay())
            return true
        }
    }
}
