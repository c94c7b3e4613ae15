/*
 * Stand-in for the kit's view extensions (outside code of the library's maker, not available here).
 */
package com.taptap.sdk.kit.internal.extensions

import android.content.res.Resources
import android.view.View

/** dp to pixels by the display's density. */
fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun View.visible() {
    visibility = View.VISIBLE
}
