package quabevio.melvovio.launch

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import core.otEPubBuilder.builder.otEPubBuilderDelegate
import core.otEPubBuilder.builder.otPubBuilder
import core.otFoundation.exception.otException
import java.io.File
import unnamed.FileEntry2
import unnamed.OtString

/**
 * The start's ePub build (-Dstart.epub=<file>, README): the engine's ePub builder makes an .otpub of the named ePub
 * on the app's host (the Application that the manifest names, its graph, the stand-in server), as a library's caller
 * would: its delegate prints the builder's messages and errors, then where the .otpub went (beside the ePub).
 */
fun buildOtpub(epub: File) {
    // the Application (made lazily, after the server) builds the graph that the builder reads
    ApplicationProvider.getApplicationContext<Application>()
    val delegate = object : otEPubBuilderDelegate() {
        override fun EPubBuilderMessage(msg: OtString) = println("[build] $msg")
        override fun EPubBuilderErrorMessage(msg: OtString) = println("[build] error: $msg")
        override fun EPubBuilderException(ex: otException) {
            super.EPubBuilderException(ex)
            println("[build] error: ${ex.GetErrorMessage()}")
        }
    }
    otPubBuilder.BuildOTPub(FileEntry2(epub.absoluteFile), false, delegate)
    val otpub = File(epub.absoluteFile.parentFile, epub.nameWithoutExtension + ".otpub")
    println(if (!delegate.HasErrors() && otpub.isFile) "[build] .otpub: $otpub" else "[build] no .otpub")
}
