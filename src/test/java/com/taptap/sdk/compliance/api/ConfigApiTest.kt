/*
 * Checks ConfigApi's two fetches against the local compliance server that ServerTest starts over a
 * fresh copy of its sample data for each test. The main looper is idled until callbacks or message
 * codes arrive, and the results are then compared with TapComplianceSettings' current and cached
 * configs.
 */
package com.taptap.sdk.compliance.api

import com.taptap.sdk.compliance.RecordingCallback
import com.taptap.sdk.compliance.ServerTest
import com.taptap.sdk.compliance.awaitMain
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.internal.TapComplianceSettings
import com.taptap.sdk.compliance.model.ComplianceUser
import com.taptap.sdk.compliance.model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigApiTest : ServerTest() {
    /**
     * Caches values unlike the server's fresh answers (required true and age limit 16 in the tests
     * below), so a result of false or 8 can only have come from the cache.
     */
    private fun cacheBoth() {
        TapComplianceSettings.cacheRealNameConfig(RealNameConfig(realNameRequired = false))
        TapComplianceSettings.cacheUserAntiConfig(UserAntiConfig(ageLimit = 8))
    }

    /**
     * Starts both fetches before waiting, so they run together; awaitMain idles the main looper,
     * where the callbacks arrive, until both are done.
     */
    private fun fetchBoth(): Pair<RecordingCallback<RealNameConfig>, RecordingCallback<UserAntiConfig>> {
        val realName = RecordingCallback<RealNameConfig>()
        val userAnti = RecordingCallback<UserAntiConfig>()
        ConfigApi.fetchRealNameConfig(realName)
        ConfigApi.fetchUserAntiConfig(userAnti)
        awaitMain { realName.done && userAnti.done }
        return realName to userAnti
    }

    @Test
    fun fetchRealNameConfig_cachesSetsCurrentAndCallsBackOnMain() {
        val callback = RecordingCallback<RealNameConfig>()
        ConfigApi.fetchRealNameConfig(callback)
        // Waits for the callback and the current config together, so the asserts do not depend on
        // which of the two is set first.
        awaitMain { callback.done && TapComplianceSettings.realNameConfig != null }

        assertEquals(RealNameConfig(realNameRequired = true), callback.success)
        assertTrue(callback.onMain)
        assertEquals(callback.success, TapComplianceSettings.realNameConfig)
        assertEquals(callback.success, TapComplianceSettings.cachedRealNameConfig)
    }

    @Test
    fun fetchUserAntiConfig_appliesToUserBeforeCallingBack() {
        var userConfigAtCallback: UserAntiConfig? = null
        // Reads the user's config inside onSuccess, so the test shows the config was applied
        // before the callback ran and not after.
        val callback = object : RecordingCallback<UserAntiConfig>() {
            override fun onSuccess(data: UserAntiConfig) {
                userConfigAtCallback = UserModel.currentUser?.userAntiConfig
                super.onSuccess(data)
            }
        }
        ConfigApi.fetchUserAntiConfig(callback)
        awaitMain { callback.done }

        assertEquals(UserAntiConfig(ageLimit = 16), callback.success)
        assertTrue(callback.onMain)
        assertEquals(callback.success, userConfigAtCallback)
        assertEquals(callback.success, TapComplianceSettings.cachedUserAntiConfig)
    }

    @Test
    fun serverError_fallsBackToCacheAndCachedRealNameBecomesCurrent() {
        cacheBoth()
        breakServerData()
        val (realName, userAnti) = fetchBoth()

        assertEquals(RealNameConfig(realNameRequired = false), realName.success)
        assertEquals(realName.success, TapComplianceSettings.realNameConfig)
        assertEquals(UserAntiConfig(ageLimit = 8), userAnti.success)
    }

    @Test
    fun serverErrorWithoutCache_fails() {
        breakServerData()
        val (realName, userAnti) = fetchBoth()

        assertNotNull(realName.failure)
        // ServerTest resets the current config to null, so this shows that a failed fetch sets
        // none.
        assertNull(TapComplianceSettings.realNameConfig)
        assertNotNull(userAnti.failure)
    }

    @Test
    fun failureThatIsNoServerError_failsDespiteCache() {
        cacheBoth()
        // A stopped server gives a connection error, not a 5xx, so the cached configs must not be
        // used here.
        server.stop(0)
        val (realName, userAnti) = fetchBoth()

        assertNotNull(realName.failure)
        assertNotNull(userAnti.failure)
    }

    @Test
    fun fetchUserAntiConfig_expiredTokenOnlyNotifies9001() {
        cacheBoth()
        // The server does not know this token; the expected outcome is the message code alone.
        UserModel.currentUser = ComplianceUser("unknown-token")
        val callback = RecordingCallback<UserAntiConfig>()
        ConfigApi.fetchUserAntiConfig(callback)
        awaitMain { codes.isNotEmpty() }
        // settle idles 20 more rounds of 10 ms, so a late onSuccess or onFail would show up as
        // done.
        settle()

        assertEquals(listOf(9001), codes)
        assertFalse(callback.done)
    }
}
