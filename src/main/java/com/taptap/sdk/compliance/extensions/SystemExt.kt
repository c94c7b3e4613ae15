/*
 * Wraps coroutine dispatch and window or dialog tweaks for the compliance code. runAsync,
 * runOnMain and runOnMainWithDelay launch work in the shared complianceScope and return its Job.
 * dispatchMain switches threads inside a suspend function.
 */
package com.taptap.sdk.compliance.extensions

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.Window
import com.taptap.sdk.compliance.internal.complianceScope
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Suspends the caller until block has finished on the main thread, unlike runOnMain, which returns
 * a Job at once.
 */
internal suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block()
    }
}

// Makes the Holo dialog title divider transparent
internal fun Dialog.fixHoloThemeIssue() {
    // If the id is not found, getIdentifier gives 0 and findViewById returns null, so assigning to
    // the non-null View throws; the catch prints it and the dialog is left as is.
    try {
        val dividerId = context.resources.getIdentifier("android:id/titleDivider", null, null)
        val dividerView: View = findViewById(dividerId)
        dividerView.setBackgroundColor(Color.TRANSPARENT)
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

internal fun getRandomString(len: Int): String {
    val s = "abcdefghijklmnopqrstuvwxyz0123456789"
    val sb = StringBuffer()
    for (i in 0 until len) {
        // nextInt(s.length) spans every index of s; a len of zero or below returns an empty string.
        sb.append(s[Random.nextInt(s.length)])
    }
    return sb.toString()
}

internal fun Window.hideNavBar() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    // The first call only hides the navigation bar; each later visibility change reapplies the
    // fuller immersive-sticky flag set.
    decorView.setOnSystemUiVisibilityChangeListener {
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}

internal fun runAsync(block: suspend () -> Unit): Job {
    // Runs block on the IO dispatcher, and the returned Job can cancel it.
    return complianceScope.launch(Dispatchers.IO) {
        block()
    }
}


internal fun runOnMain(block: suspend () -> Unit): Job {
    // Even with 0 ms, block runs in a later main-thread dispatch, not inline in the caller.
    return runOnMainWithDelay(0L, block)
}

internal fun runOnMainWithDelay(delayMillis: Long = 0L, block: suspend () -> Unit): Job {
    return complianceScope.launch(Dispatchers.Main) {
        // The delay can be cancelled, so cancelling the Job before it ends skips block.
        delay(delayMillis)
        block()
    }
}
