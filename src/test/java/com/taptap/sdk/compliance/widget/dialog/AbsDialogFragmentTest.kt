/*
 * Checks AbsDialogFragment through SampleDialog, which records what its hooks receive: without
 * arguments the dialog dismisses itself before initView, and with arguments it hands them over,
 * inflates the layout and sizes its window by the screen.
 */
package com.taptap.sdk.compliance.widget.dialog

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.taptap.sdk.compliance.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Implements the three hooks only to record their inputs.
 */
internal class SampleDialog : AbsDialogFragment() {
    var handled: Bundle? = null
    var initialised: View? = null

    override fun initView(view: View) {
        initialised = view
    }

    /**
     * The toast layout's root is the TextView tv_toast_message, which the second test expects
     * initView to receive.
     */
    override fun getLayoutResId() = R.layout.compliance_view_toast_message

    override fun handleArgumentsData(arguments: Bundle) {
        handled = arguments
    }
}

@RunWith(RobolectricTestRunner::class)
class AbsDialogFragmentTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Arguments are set before show, and idling the main looper runs the show transaction and the
     * dialog's setup.
     */
    private fun show(arguments: Bundle?) = SampleDialog().also {
        it.arguments = arguments
        it.show(activity.fragmentManager, "sample")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withoutArguments_dismissesItselfWithoutInitView() {
        val dialog = show(null)

        assertNull(dialog.initialised)
        // The fragment is gone from the manager, not merely hidden.
        assertNull(activity.fragmentManager.findFragmentByTag("sample"))
    }

    @Test
    @Config(qualifiers = "w300dp-h640dp-xhdpi")
    fun withArguments_inflatesLayoutAndSizesWindowWithinScreen() {
        val arguments = Bundle().apply { putString("key", "value") }
        val dialog = show(arguments)

        assertEquals("value", dialog.handled!!.getString("key"))
        assertTrue(dialog.initialised is TextView)
        assertEquals(R.id.tv_toast_message, dialog.initialised!!.id)
        val window = dialog.dialog!!.window!!.attributes
        // The window takes the full 600 px width and a height of 640 px, half the 1280 px screen
        // height.
        assertEquals(300 * 2, window.width)
        assertEquals(320 * 2, window.height)
    }
}
