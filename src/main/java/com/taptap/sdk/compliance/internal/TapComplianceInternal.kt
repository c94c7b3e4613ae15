package com.taptap.sdk.compliance.internal

import android.content.Context
import com.taptap.sdk.kit.internal.http.TapHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * What the caller hands in: its application Context, the user's id and the message callback.
 */
object TapComplianceInternal {
    lateinit var context: Context

    var userId: String = ""

    /** Gets the codes that the module reports, such as 9001 when the token has expired. */
    var messageCallback: ((code: Int) -> Unit)? = null

    fun notifyMessageInternal(code: Int) {
        messageCallback?.invoke(code)
    }
}

/** On a SupervisorJob, so that one failed call cancels no other. */
internal val complianceScope = CoroutineScope(SupervisorJob())

/** The module's HTTP client, on the base URL in TapComplianceSettings. */
internal val netApi: TapHttpClient
    get() = TapHttpClient(TapComplianceSettings.baseUrl)
