/*
 * Checks PaymentApi's check and submit calls against the local compliance server over fresh sample
 * data: a payable amount, a submit that leaves a later amount refused, a refused token that only
 * reports 9001, and a 500 that fails both callbacks without a code.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.RecordingCallback
import com.taptap.sdk.compliance.ServerTest
import com.taptap.sdk.compliance.awaitMain
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.model.ComplianceUser
import com.taptap.sdk.compliance.model.UserModel
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentApiTest : ServerTest() {
    /**
     * Starts one check and idles the main looper until its callback has a result.
     */
    private fun check(amount: Int): RecordingCallback<CheckPaymentResult> =
        RecordingCallback<CheckPaymentResult>().also { callback ->
            PaymentApi.checkPayment(amount, callback)
            awaitMain { callback.done }
        }

    @Test
    fun checkPayment_amountWithinLimitIsPayable() {
        val callback = check(200)

        // Equality with the defaults also requires an empty description on a payable answer.
        assertEquals(CheckPaymentResult(status = true), callback.success)
        assertTrue(callback.onMain)
    }

    @Test
    fun submitPayment_answersTotalAndUsesUpTheLimit() {
        val submit = RecordingCallback<JsonElement>()
        PaymentApi.submitPayment(150, submit)
        awaitMain { submit.done }

        val answer = submit.success!!.jsonObject
        assertEquals(150, answer.getValue("total").jsonPrimitive.int)
        // user_identifier is the userId that ServerTest sets in TapComplianceInternal.
        assertEquals("player-1", answer.getValue("user_identifier").jsonPrimitive.content)
        assertTrue(submit.onMain)
        // Each test has its own copy of the data, so the 150 just submitted is all that stands
        // against this 100.
        val refused = check(100).success!!
        assertFalse(refused.status)
        assertTrue(refused.description.isNotEmpty())
    }

    @Test
    fun expiredToken_onlyNotifies9001() {
        UserModel.currentUser = ComplianceUser("unknown-token")
        val check = RecordingCallback<CheckPaymentResult>()
        val submit = RecordingCallback<JsonElement>()
        PaymentApi.checkPayment(10, check)
        PaymentApi.submitPayment(10, submit)
        // Both calls run together; the wait ends once each has reported its code, and settle then
        // gives a late callback time to show.
        awaitMain { codes.size == 2 }
        settle()

        assertEquals(listOf(9001, 9001), codes)
        assertFalse(check.done)
        assertFalse(submit.done)
    }

    @Test
    fun otherFailures_fail() {
        breakServerData()
        val check = RecordingCallback<CheckPaymentResult>()
        val submit = RecordingCallback<JsonElement>()
        PaymentApi.checkPayment(10, check)
        PaymentApi.submitPayment(10, submit)
        awaitMain { check.done && submit.done }

        assertNotNull(check.failure)
        assertNotNull(submit.failure)
        // Unlike the refused token, a 500 reports no message code.
        assertTrue(codes.isEmpty())
    }
}
