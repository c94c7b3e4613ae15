/*
 * Sends this module's log calls through TapLogger under one fixed tag, so its entries can be
 * filtered together.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.kit.internal.TapLogger

const val LOGGER_TAG = "TapComplianceLog"

internal fun logDebug(msg: String) {
    TapLogger.logd(LOGGER_TAG, msg)
}

internal fun logInfo(msg: String) {
    TapLogger.logi(LOGGER_TAG, msg)
}

internal fun logError(msg: String?, t: Throwable) {
    TapLogger.loge(LOGGER_TAG, msg, t)
}
