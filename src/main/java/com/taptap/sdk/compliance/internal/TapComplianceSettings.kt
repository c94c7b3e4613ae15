package com.taptap.sdk.compliance.internal

import android.content.Context
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.kit.internal.json.TapJson

/**
 * The server's base URL, the current real-name config, and the configs cached as JSON in the
 * app's SharedPreferences, so that a later launch still has them.
 */
object TapComplianceSettings {
    private const val PREFS_NAME = "tap_compliance_settings"
    private const val KEY_REAL_NAME_CONFIG = "real_name_config"
    private const val KEY_USER_ANTI_CONFIG = "user_anti_config"

    /** Set by the caller. */
    var baseUrl: String = ""

    var realNameConfig: RealNameConfig? = null

    private val prefs
        get() = TapComplianceInternal.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val cachedRealNameConfig: RealNameConfig?
        get() = prefs.getString(KEY_REAL_NAME_CONFIG, null)?.let { TapJson.json.decodeFromString(it) }

    val cachedUserAntiConfig: UserAntiConfig?
        get() = prefs.getString(KEY_USER_ANTI_CONFIG, null)?.let { TapJson.json.decodeFromString(it) }

    fun cacheRealNameConfig(config: RealNameConfig) {
        prefs.edit().putString(KEY_REAL_NAME_CONFIG, TapJson.json.encodeToString(config)).apply()
    }

    fun cacheUserAntiConfig(config: UserAntiConfig) {
        prefs.edit().putString(KEY_USER_ANTI_CONFIG, TapJson.json.encodeToString(config)).apply()
    }
}
