package com.taptap.sdk.compliance.widget

import android.app.Activity

/** The screen's width in pixels. */
internal fun Activity.getScreenWidth(): Int = resources.displayMetrics.widthPixels

/** The screen's height in pixels. */
internal fun Activity.getScreenHeight(): Int = resources.displayMetrics.heightPixels
