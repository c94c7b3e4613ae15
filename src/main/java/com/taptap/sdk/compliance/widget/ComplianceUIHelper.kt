/*
 * Shows short, centered toasts that use a custom layout, and manages at most one loading dialog at
 * a time, running each UI call inside a runOnMain block. showLoading and dismissLoading share the
 * loadingDialog field. showLoading replaces any dialog held there and clears it again after a
 * timeout. dismissLoading closes and clears it on request.
 */
package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.extensions.runOnMain
import com.taptap.sdk.compliance.widget.dialog.ComplianceLoadingDialog
import kotlinx.coroutines.delay

internal object ComplianceUIHelper {
    /**
     * Loads the string resource res into the same toast layout that the String overload uses. The
     * trailing return@runOnMain makes the block yield Unit instead of the Toast that apply
     * returns.
     */
    fun showToast(context: Context, res: Int) = runOnMain {
        Toast(context).apply {
            val toastView = LayoutInflater.from(context)
                .inflate(R.layout.compliance_view_toast_message, null)
            (toastView.findViewById(R.id.tv_toast_message) as TextView).text =
                context.resources.getString(res)
            view = toastView
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
        return@runOnMain
    }

    fun showToast(context: Context, message: String) = runOnMain {
        Toast(context).apply {
            val toastView = LayoutInflater.from(context)
                .inflate(R.layout.compliance_view_toast_message, null)
            (toastView.findViewById(R.id.tv_toast_message) as TextView).text = message
            view = toastView
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
        return@runOnMain
    }

    /**
     * Holds the dialog opened by the latest showLoading, or null when none is open. It is read and
     * written only inside runOnMain blocks in this object.
     */
    private var loadingDialog: ComplianceLoadingDialog? = null

    /**
     * When no dialog is held, the null-safe call does nothing and the field is set to null again.
     * If the dismiss throws, the error is printed and the field keeps its old value.
     */
    fun dismissLoading() = runOnMain {
        try {
            loadingDialog?.dismissAllowingStateLoss()
            loadingDialog = null
        } catch (exception: Throwable) {
            exception.printStackTrace()
        }

        return@runOnMain
    }

    fun showLoading(activity: Activity, duration: Long = 15000) = runOnMain {
        // Closes any earlier dialog first so that only one stays on screen. The field is then
        // overwritten with the new dialog.
        loadingDialog?.dismissAllowingStateLoss()
        val dialog = ComplianceLoadingDialog()
        loadingDialog = dialog
        // A failing show is printed and ignored, but the field still holds the new dialog, so the
        // timer below still clears it.
        try {
            loadingDialog?.show(
                activity.fragmentManager,
                "ComplianceLoadingDialog"
            )
        } catch (exception: Throwable) {
            exception.printStackTrace()
        }

        // The timer is tied to this dialog. When it ends (after 15000 ms, or 15 s, by default),
        // dismissLoading runs only if the field still holds it, so a newer dialog stays open.
        delay(duration)
        if (loadingDialog === dialog) dismissLoading()
    }
}
