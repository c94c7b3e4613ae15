/*
 * Sends the two anti-addiction payment requests, the payable check and the payment report, and
 * hands each result to a TapTapCallback through dispatchMain. Each method builds a request from
 * netApi with the user identifier and the current user's access token. It runs the request through
 * TapHttpCall with a TapJson parser and the SDK default retry, inside runAsync, and returns that
 * Job. An expired token goes to TapComplianceInternal instead of the callback.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.extensions.runAsync
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.logInfo
import com.taptap.sdk.compliance.internal.netApi
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTokenExpired
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

/**
 * Holds no state of its own; each call reads TapComplianceInternal.userId and
 * UserModel.currentUser when its coroutine runs, not when the method is invoked.
 */
public object PaymentApi {
    /**
     * 查询当前用户能否支付指定金额
     * @param amount 支付金额
     */
    public fun checkPayment(
        amount: Int,
        callback: TapTapCallback<CheckPaymentResult>,
    ): Job = runAsync {
        val param = netApi.get("/anti-addiction/v1/payable")
        param.addQuery("amount", amount.toString())
        param.addQuery("user_identifier", TapComplianceInternal.userId)
        // With no current user the header is still sent, carrying an empty value rather than being
        // left out.
        val requestParam = param.addHeader(
            "X-TAP-Anti-Addiction-Token",
            UserModel.currentUser?.accessToken ?: "",
        )
        // Retries use the backoff handler taken from this same request parameter object.
        TapHttpCall(
            requestParam,
            TapHttpParser.SdkDefaultParser<CheckPaymentResult> { jsonObject: JsonObject? ->
                if (jsonObject == null) {
                    null
                } else {
                    try {
                        // Decode errors are logged under the tag TapJson and become a null result
                        // instead of being thrown out of the parser.
                        TapJson.json.decodeFromJsonElement<CheckPaymentResult>(jsonObject)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                }
            },
            TapHttpRetry.SdkDefault(requestParam.backoffHandler),
        ).enqueueResult()
            .onSuccess {
                // Both outcomes go through dispatchMain, so the callback does not run on the
                // coroutine that made the request.
                dispatchMain { callback.onSuccess(it) }
            }.onFailure {
                dispatchMain {
                    // When the token has expired, the callback gets neither onSuccess nor onFail,
                    // so a caller waiting on it only learns of the failure through the compliance
                    // message.
                    if (it.isTokenExpired()) {
                        // token 过期时通知防沉迷回调，不走业务回调
                        TapComplianceInternal.notifyMessageInternal(9001)
                    } else {
                        // Only the message text is kept, for example "checkPayment failed, cause
                        // timeout"; the original throwable is not attached.
                        callback.onFail(TapTapException("checkPayment failed, cause ${it.message}"))
                    }
                }
            }
    }

    /**
     * 上报用户支付行为
     * @param amount 支付金额
     */
    public fun submitPayment(
        amount: Int,
        callback: TapTapCallback<JsonElement>,
    ): Job = runAsync {
        val json = JSONObject()
        json.put("amount", amount)
        val param = netApi.postJson("anti-addiction/v1/payment-submit")
        // The body is a new object parsed from the amount-only JSON, and user_identifier is added
        // to that copy.
        val body = JSONObject(json.toString())
        body.put("user_identifier", TapComplianceInternal.userId)
        param.addBody(body)
        // The logged body includes the user identifier.
        logInfo("TapComplianceApi post: body=$body")
        val requestParam = param.addHeader(
            "X-TAP-Anti-Addiction-Token",
            UserModel.currentUser?.accessToken ?: "",
        )
        TapHttpCall(
            requestParam,
            TapHttpParser.SdkDefaultParser<JsonElement> { jsonObject: JsonObject? ->
                if (jsonObject == null) {
                    null
                } else {
                    try {
                        // Decoding to JsonElement passes the response through as raw JSON without
                        // a fixed schema.
                        TapJson.json.decodeFromJsonElement<JsonElement>(jsonObject)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                }
            },
            TapHttpRetry.SdkDefault(requestParam.backoffHandler),
        ).enqueueResult()
            .onSuccess {
                dispatchMain { callback.onSuccess(it) }
            }.onFailure {
                dispatchMain {
                    if (it.isTokenExpired()) {
                        // token 过期时通知防沉迷回调，不走业务回调
                        TapComplianceInternal.notifyMessageInternal(9001)
                    } else {
                        // Uses the same split as checkPayment: token expiry notifies compliance,
                        // and every other failure reaches onFail.
                        callback.onFail(TapTapException("submitPayment failed, cause ${it.message}"))
                    }
                }
            }
    }
}
