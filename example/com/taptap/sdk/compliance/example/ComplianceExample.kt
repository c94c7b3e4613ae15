package com.taptap.sdk.compliance.example

import android.os.Looper
import com.taptap.sdk.compliance.api.ConfigApi
import com.taptap.sdk.compliance.api.PaymentApi
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.TapComplianceSettings
import com.taptap.sdk.compliance.model.ComplianceUser
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The caller's part, as a game does it, with Robolectric as the Android host: sets the library up
 * against the compliance server (system property compliance.server, by default the README's
 * http://localhost:8787), makes each call and prints one line per result.
 */
@RunWith(RobolectricTestRunner::class)
class ComplianceExample {
    private var waiting = false

    private fun <T> printing(name: String) = object : TapTapCallback<T> {
        override fun onSuccess(data: T) {
            println("$name: $data")
            waiting = false
        }

        override fun onFail(exception: TapTapException) {
            println("$name failed: ${exception.message}")
            waiting = false
        }
    }

    /** Makes one call and lets the host's main thread run until its result has come. */
    private fun call(start: () -> Unit) {
        waiting = true
        start()
        while (waiting) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun run() {
        TapComplianceInternal.context = RuntimeEnvironment.getApplication()
        TapComplianceSettings.baseUrl = System.getProperty("compliance.server", "http://localhost:8787")
        TapComplianceInternal.userId = "player-1"
        UserModel.currentUser = ComplianceUser("token-player-1")
        TapComplianceInternal.messageCallback = { code ->
            println("message: $code")
            waiting = false
        }

        call { ConfigApi.fetchRealNameConfig(printing("fetchRealNameConfig")) }
        call { ConfigApi.fetchUserAntiConfig(printing("fetchUserAntiConfig")) }
        call { PaymentApi.checkPayment(50, printing("checkPayment(50)")) }
        call { PaymentApi.checkPayment(500, printing("checkPayment(500)")) }
        call { PaymentApi.submitPayment(150, printing("submitPayment(150)")) }
        call { PaymentApi.checkPayment(100, printing("checkPayment(100)")) }
        UserModel.currentUser = ComplianceUser("token-nobody-has")
        call { PaymentApi.checkPayment(10, printing("checkPayment(10) with an unknown token")) }
    }
}
