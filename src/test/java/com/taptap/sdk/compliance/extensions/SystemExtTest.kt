/*
 * Checks the module's small helpers: delayed work on the main looper, random strings, the
 * navigation-bar flags on a dialog window, the Holo divider workaround and logging under
 * LOGGER_TAG.
 */
package com.taptap.sdk.compliance.extensions

import android.app.Dialog
import android.os.Looper
import android.util.Log
import android.view.View
import com.taptap.sdk.compliance.internal.LOGGER_TAG
import com.taptap.sdk.compliance.internal.logError
import com.taptap.sdk.compliance.internal.logInfo
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SystemExtTest {
    /**
     * Delayed main-thread tasks run only when this shadow's clock is advanced with idleFor.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())

    @Test
    fun runOnMainWithDelay_runsOnMainAfterTheDelayUnlessCancelled() {
        var ranOnMain = false
        runOnMainWithDelay(500) { ranOnMain = Looper.myLooper() == Looper.getMainLooper() }
        var cancelledRan = false
        // The returned handle is cancelled at once, so the task must not run even after the delay
        // has passed.
        runOnMainWithDelay(500) { cancelledRan = true }.cancel()

        // At 499 ms the task must not have run; one more millisecond reaches the 500 ms delay.
        mainLooper.idleFor(Duration.ofMillis(499))
        assertFalse(ranOnMain)
        mainLooper.idleFor(Duration.ofMillis(1))
        assertTrue(ranOnMain)
        assertFalse(cancelledRan)
    }

    @Test
    fun getRandomString_hasTheLengthFromLowercaseAndDigits() {
        assertTrue(getRandomString(64).matches(Regex("[a-z0-9]{64}")))
        // A length of zero gives an empty string rather than failing.
        assertEquals("", getRandomString(0))
    }

    @Test
    fun hideNavBar_hidesNavThenGoesImmersiveOnChange() {
        val dialog = Dialog(RuntimeEnvironment.getApplication())
        val decorView = dialog.window!!.decorView
        dialog.window!!.hideNavBar()
        // Straight after hideNavBar, only the hide-navigation flag is set.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decorView.systemUiVisibility)

        // A visibility change of 0 is expected to bring in the immersive-sticky and fullscreen
        // flags; masking checks each bit and allows other flags beside it.
        decorView.dispatchSystemUiVisibilityChanged(0)
        assertTrue(decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0)
        assertTrue(decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
    }

    @Test
    fun fixHoloThemeIssue_absorbsAMissingDivider() {
        // Has no asserts: the test passes as long as the call throws nothing on a plain Dialog.
        Dialog(RuntimeEnvironment.getApplication()).fixHoloThemeIssue()
    }

    @Test
    fun logging_usesTheComplianceTag() {
        logInfo("info line")
        logError("error line", IllegalStateException())

        val logs = ShadowLog.getLogsForTag(LOGGER_TAG)
        // Both lines are logged under the one tag, in call order, each with its level.
        assertEquals(listOf(Log.INFO, Log.ERROR), logs.map { it.type })
        assertEquals(listOf("info line", "error line"), logs.map { it.msg })
    }
}
