/*
 * Checks ComplianceUIHelper against a Robolectric activity: toasts built from a resource id or a
 * string, shown centred with a custom text view, and a loading dialog, found by its fragment tag,
 * that spins and closes either after its duration or on dismissLoading.
 */
package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.widget.dialog.ComplianceLoadingDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ComplianceUIHelperTest {
    private val mainLooper = shadowOf(Looper.getMainLooper())
    /**
     * setup() takes the activity through create, start and resume, so its fragment manager can
     * show dialogs.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun latestToastText(): String {
        // Each read also asserts that the toast is centred; the text comes from the toast's own
        // layout, not from a plain toast message.
        val toast = ShadowToast.getLatestToast()
        assertEquals(Gravity.CENTER, toast.gravity)
        return toast.view.findViewById<TextView>(R.id.tv_toast_message).text.toString()
    }

    @Test
    fun showToast_showsCentredToastWithTheText() {
        val context = RuntimeEnvironment.getApplication()
        ComplianceUIHelper.showToast(context, android.R.string.ok)
        mainLooper.idle()
        assertEquals(context.getString(android.R.string.ok), latestToastText())

        ComplianceUIHelper.showToast(context, "Time to rest")
        mainLooper.idle()
        assertEquals("Time to rest", latestToastText())
    }

    private fun loadingDialog() =
        activity.fragmentManager.findFragmentByTag("ComplianceLoadingDialog") as ComplianceLoadingDialog?

    @Test
    fun showLoading_spinsAndClosesAfterTheDuration() {
        // The close time is taken before the call, so idling to one millisecond short of it stays
        // inside the 10 000 ms duration.
        val closesAt = SystemClock.uptimeMillis() + 10_000
        ComplianceUIHelper.showLoading(activity, 10_000)
        mainLooper.idle()

        val dialog = loadingDialog()!!
        assertTrue(dialog.dialog!!.isShowing)
        val image = dialog.view!!.findViewById<ImageView>(R.id.iv_toast_loading)
        assertNotNull(image.drawable)
        // The spinner repeats without end until the dialog goes.
        assertEquals(Animation.INFINITE, image.animation.repeatCount)

        mainLooper.idleFor(Duration.ofMillis(closesAt - SystemClock.uptimeMillis() - 1))
        assertNotNull(loadingDialog())
        mainLooper.idleFor(Duration.ofMillis(1))
        // A further idle lets the removal of the fragment finish before the tag lookup.
        mainLooper.idle()
        assertNull(loadingDialog())
    }

    @Test
    fun dismissLoading_closesSooner() {
        // Called without a duration; dismissLoading needs no activity to close the dialog.
        ComplianceUIHelper.showLoading(activity)
        mainLooper.idle()
        assertNotNull(loadingDialog())

        ComplianceUIHelper.dismissLoading()
        mainLooper.idle()
        assertNull(loadingDialog())
    }
}
