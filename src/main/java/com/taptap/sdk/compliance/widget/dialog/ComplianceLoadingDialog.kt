/*
 * Shows a full-screen, transparent, non-cancelable loading animation as a dialog fragment, which
 * ComplianceUIHelper.showLoading creates and shows. onCreateDialog drops the title bar and
 * onCreateView inflates the loading layout. onViewCreated starts an animation loaded from
 * resources, and onStart stretches the window to match its parent, removes the dim and sets it to
 * fullscreen. Both dismiss methods cancel the animation kept in mAnimation and log any error
 * rather than throwing.
 */
package com.taptap.sdk.compliance.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.extensions.fixHoloThemeIssue
import com.taptap.sdk.compliance.internal.logError
import com.taptap.sdk.kit.internal.extensions.visible

/**
 * Loading pop up window
 */
internal class ComplianceLoadingDialog : BaseDialogFragment() {
    /**
     * Kept so that both dismiss methods can cancel it. It is null before onViewCreated runs and
     * again after a successful dismiss.
     */
    private var mAnimation: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set full screen
        dialog?.window?.let {
            it.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            it.decorView.setPadding(0, 0, 0, 0)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.compliance_loading_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        val fragmentDialog = dialog

        fragmentDialog?.fixHoloThemeIssue()
        fragmentDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        fragmentDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Neither the back key nor a touch outside closes the dialog, so it leaves only through a
        // dismiss call, such as the timer in showLoading.
        fragmentDialog.setCancelable(false)
        fragmentDialog.setCanceledOnTouchOutside(false)

        val windowLayoutParams = fragmentDialog.window?.attributes
        // MATCH_PARENT in both directions lets the transparent window cover the whole screen.
        // These attributes are written to the window further down.
        windowLayoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowLayoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        fragmentDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val window = fragmentDialog.window
        if (window != null) {
            val decorView = window.decorView

            // On API 28 and up, the window may also extend into the display cutout along the short
            // edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                windowLayoutParams?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = windowLayoutParams
            }
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // Applies the full-size attributes on every API level, not only when the cutout branch
        // ran.
        fragmentDialog.window?.attributes = windowLayoutParams
        // FLAG_FULLSCREEN hides the status bar while the dialog is on screen.
        fragmentDialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the view is null nothing is set up, and mAnimation stays null.
        val curView = view ?: return
        val ivLoading = curView.findViewById<ImageView>(R.id.iv_toast_loading)
        curView.findViewById<FrameLayout>(R.id.fl_toast_loading).visible()

        // The linear interpolator replaces any easing from the resource, so the animation runs at
        // a constant rate.
        mAnimation = AnimationUtils.loadAnimation(activity, R.anim.compliance_anim_loading)
        mAnimation?.interpolator = LinearInterpolator()
        ivLoading.setImageResource(R.drawable.compliance_loading)
        ivLoading.startAnimation(mAnimation)
    }

    /**
     * The animation is cancelled only after the base dismiss returns. If that call throws, the
     * error is logged and mAnimation is left as it was.
     */
    override fun dismiss() {
        try {
            super.dismiss()
            mAnimation?.cancel()
            mAnimation = null
        } catch (e: Throwable) {
            logError(
                e.message ?: "",
                e
            )
        }
    }

    /**
     * This is the variant ComplianceUIHelper calls. As in dismiss, a throwing base call skips the
     * cancel and is only logged.
     */
    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
            mAnimation?.cancel()
            mAnimation = null
        } catch (e: Throwable) {
            logError(
                e.message ?: "",
                e
            )
        }
    }
}
