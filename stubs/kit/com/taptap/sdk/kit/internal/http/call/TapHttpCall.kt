/*
 * Stand-in for the kit's HTTP call (outside code of the library's maker, not available here):
 * sends a TapHttpRequest over HttpURLConnection, retrying as its TapHttpRetry says.
 */
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.TapHttpRequest
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TapHttpCall<T>(
    private val request: TapHttpRequest,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry,
) {
    /**
     * Fails for a connection error, for an answer outside 2xx (a TapHttpException with its status)
     * and where the parser gives null.
     */
    suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
        var attempt = 0
        var result = runCatching { execute() }
        while (result.isFailure && retry.retry(++attempt, result.exceptionOrNull()!!)) {
            result = runCatching { execute() }
        }
        result
    }

    private fun execute(): T {
        val connection = request.url().openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = connection.responseCode
            val ok = status in 200..299
            val stream = if (ok) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            if (!ok) throw TapHttpException(status, text)
            return parser.parse(text) ?: throw TapTapException("no data in the answer: $text")
        } finally {
            connection.disconnect()
        }
    }
}
