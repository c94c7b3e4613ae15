/*
 * Serves as a base for fixed-size dialog fragments: subclasses supply a layout id, an argument
 * handler and a view initializer, and onCreateView calls them in that order. onCreateDialog drops
 * the title bar. onStart sizes the window to the smaller of 335 by 320 dp and the screen, then
 * hides the navigation bar. show and dismissAllowingStateLoss log errors instead of throwing them.
 */
package com.taptap.sdk.compliance.widget.dialog

import android.app.Dialog
import android.app.FragmentManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.taptap.sdk.compliance.extensions.hideNavBar
import com.taptap.sdk.compliance.internal.logError
import com.taptap.sdk.compliance.widget.getScreenHeight
import com.taptap.sdk.compliance.widget.getScreenWidth
import com.taptap.sdk.kit.internal.extensions.toPx
import kotlin.math.min

internal abstract class AbsDialogFragment : BaseDialogFragment() {
    /**
     * Receives the freshly inflated root, and only after handleArgumentsData has run.
     */
    abstract fun initView(view: View)

    /**
     * Returns the layout id
     */
    abstract fun getLayoutResId(): Int

    /**
     * Processes the arguments
     */
    abstract fun handleArgumentsData(arguments: Bundle)

    /**
     * Any error thrown by the base show is logged with an empty message and not rethrown, so
     * callers never see it.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Throwable) {
            logError("", e)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The no-title feature has to be requested before the dialog gets its content, which
            // is set after onCreateDialog returns.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        // Without arguments the dialog closes itself and inflates nothing. handleArgumentsData
        // therefore only ever gets a non-null Bundle, and initView never runs. With showsDialog
        // off, DialogFragment no longer sets up the dialog that the dismiss has dropped.
        val arguments = this.arguments
        if (arguments != null) {
            handleArgumentsData(arguments)
        } else {
            showsDialog = false
            dismissAllowingStateLoss()
            return null
        }
        // With a null inflater this returns null and initView is skipped.
        return inflater?.inflate(getLayoutResId(), container, false)?.apply {
            initView(this)
        }
    }

    override fun onStart() {
        super.onStart()
        this.dialog?.let { dialog ->
            dialog.window?.let { window ->
                val wlp = window.attributes

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    wlp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    window.attributes = wlp
                }

                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                // Each side takes the smaller of the dp size converted by toPx and the screen
                // size. For example, if toPx gives 1005 for 335 dp and getScreenWidth gives 720,
                // the window is 720 wide, while on a wider screen it stays 1005.
                val dp335 = 335f.toPx()
                val visualWidth = activity.getScreenWidth()
                wlp.width = min(dp335, visualWidth)
                val dp320 = 320f.toPx()
                val visualHeight = activity.getScreenHeight()
                wlp.height = min(dp320, visualHeight)

                // Written again so that width and height reach the window, because the write
                // inside the API check only happens on API 28 and up.
                window.attributes = wlp

                window.hideNavBar()
            }
        }
    }

    /**
     * Errors from the base dismiss, including the dismiss taken when arguments are missing, are
     * logged instead of thrown.
     */
    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            logError(
                "dismissAllowingStateLoss with error",
                e
            )
        }
    }
}
