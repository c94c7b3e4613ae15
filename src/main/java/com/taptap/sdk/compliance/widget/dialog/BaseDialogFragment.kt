package com.taptap.sdk.compliance.widget.dialog

import android.app.DialogFragment

/**
 * The base of the module's dialogs.
 */
internal abstract class BaseDialogFragment : DialogFragment()
