/*
 * Fetches the real-name and user anti-addiction configurations in the background and reports the
 * outcome to the callback on the main thread. Each request carries the user identifier and the
 * current anti-addiction token. The response JSON is decoded by a parser that returns null when
 * the body is missing or cannot be decoded. Requests go through the SDK default retry with the
 * request's backoff handler. A success is cached in TapComplianceSettings and applied, while a
 * server error falls back to a previously cached config if one exists.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.extensions.runAsync
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.TapComplianceSettings
import com.taptap.sdk.compliance.internal.logInfo
import com.taptap.sdk.compliance.internal.netApi
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isServerError
import com.taptap.sdk.kit.internal.extensions.isTokenExpired
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object ConfigApi {
    fun fetchRealNameConfig(
        callback: TapTapCallback<RealNameConfig>,
    ) = runAsync {
        val param = netApi.get("/real-name/v1/get-global-config")
        param.addQuery("user_identifier", TapComplianceInternal.userId)
        // When there is no current user, the header is sent with an empty value instead of being
        // left out.
        val httpParam = param.addHeader("X-TAP-Anti-Addiction-Token", UserModel.currentUser?.accessToken ?: "")
        val result = TapHttpCall(
            httpParam,
            TapHttpParser.SdkDefaultParser<RealNameConfig> { jsonObject: JsonObject? ->
                var config: RealNameConfig? = null
                if (jsonObject != null) {
                    // A decode failure is logged and the parser yields null instead of throwing.
                    try {
                        config = TapJson.json.decodeFromJsonElement<RealNameConfig>(jsonObject)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                    }
                }
                config
            },
            TapHttpRetry.SdkDefault(httpParam.backoffHandler),
        ).enqueueResult()
        result.onSuccess {
            // The config is persisted before the in-memory field is set, so a later server error
            // can be answered from this copy.
            TapComplianceSettings.cacheRealNameConfig(it)
            TapComplianceSettings.realNameConfig = it
            dispatchMain { callback.onSuccess(it) }
        }

        result.onFailure {
            // The cache is read on the background thread before switching to the main thread.
            val cachedRealNameConfig = TapComplianceSettings.cachedRealNameConfig
            dispatchMain {
                // Only server errors use the cache; other failures, such as network ones, always
                // reach onFail even when a cached copy exists.
                if (cachedRealNameConfig != null && it.isServerError) {
                    TapComplianceSettings.realNameConfig = cachedRealNameConfig
                    callback.onSuccess(cachedRealNameConfig)
                } else {
                    callback.onFail(TapTapException(it.message.toString()))
                }
            }
        }
    }

    fun fetchUserAntiConfig(
        callback: TapTapCallback<UserAntiConfig>,
    ) = runAsync {
        // The token is masked, so the log shows "***" when a token exists and "null" when it does
        // not.
        logInfo("fetchUserAntiConfig: token=${UserModel.currentUser?.accessToken?.let { "***" }}")
        val param = netApi.get("/anti-addiction/v1/get-config-by-token")
        param.addQuery("platform", "android")
        param.addQuery("user_identifier", TapComplianceInternal.userId)
        val httpParam = param.addHeader("X-TAP-Anti-Addiction-Token", UserModel.currentUser?.accessToken ?: "")
        val result = TapHttpCall(
            httpParam,
            TapHttpParser.SdkDefaultParser<UserAntiConfig> { jsonObject: JsonObject? ->
                var config: UserAntiConfig? = null
                if (jsonObject != null) {
                    try {
                        config = TapJson.json.decodeFromJsonElement<UserAntiConfig>(jsonObject)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                    }
                }
                config
            },
            TapHttpRetry.SdkDefault(httpParam.backoffHandler),
        ).enqueueResult()

        result.onSuccess {
            TapComplianceSettings.cacheUserAntiConfig(it)
            // Besides the cache, the fresh config is also pushed into UserModel for the current
            // user.
            UserModel.updateUserAntiConfig(it)
            dispatchMain { callback.onSuccess(it) }
        }
        result.onFailure {
            dispatchMain {
                val cachedUserAntiConfig = TapComplianceSettings.cachedUserAntiConfig
                // Token expiry is checked before the cache, so an expired token raises internal
                // message 9001 and the callback is not called at all.
                if (it.isTokenExpired()) {
                    // token 过期
                    TapComplianceInternal.notifyMessageInternal(9001)
                } else if (it.isServerError && cachedUserAntiConfig != null) {
                    // This answers with the cached config as if the fetch had succeeded.
                    callback.onSuccess(cachedUserAntiConfig)
                } else {
                    callback.onFail(TapTapException("fetch user anti config error, detail=$it"))
                }
            }
        }
    }
}
