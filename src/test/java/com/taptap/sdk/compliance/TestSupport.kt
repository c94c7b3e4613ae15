package com.taptap.sdk.compliance

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.TapComplianceSettings
import com.taptap.sdk.compliance.model.ComplianceUser
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import compliance.server.startComplianceServer
import java.io.File
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until [done] holds, for work that goes from IO to main. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Records what a callback gets, and whether onSuccess ran on the main thread. */
open class RecordingCallback<T> : TapTapCallback<T> {
    var success: T? = null
    var failure: TapTapException? = null
    var onMain = false
    val done get() = success != null || failure != null

    override open fun onSuccess(data: T) {
        success = data
        onMain = Looper.myLooper() == Looper.getMainLooper()
    }

    override fun onFail(exception: TapTapException) {
        failure = exception
    }
}

/** Sets the library up as a game would, against the server stand-in over a copy of its sample data. */
abstract class ServerTest {
    lateinit var server: HttpServer
    lateinit var dataFile: File
    val codes = mutableListOf<Int>()

    @Before
    fun startServer() {
        dataFile = File.createTempFile("compliance-data", ".json")
        File("stubs/server/compliance-data.json").copyTo(dataFile, overwrite = true)
        server = startComplianceServer(0, dataFile)
        TapComplianceInternal.context = RuntimeEnvironment.getApplication()
        TapComplianceInternal.userId = "player-1"
        TapComplianceInternal.messageCallback = { codes += it }
        TapComplianceSettings.baseUrl = "http://localhost:${server.address.port}"
        TapComplianceSettings.realNameConfig = null
        UserModel.currentUser = ComplianceUser("token-player-1")
    }

    @After
    fun stopServer() {
        server.stop(0)
        dataFile.delete()
    }

    /** The server can no longer read its data and answers 500. */
    fun breakServerData() = dataFile.writeText("not json")

    /** Waits a little longer, to see that no callback comes after the message. */
    fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
