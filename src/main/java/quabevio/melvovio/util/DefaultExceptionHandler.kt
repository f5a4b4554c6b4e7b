/*
 * Writes each uncaught exception's stack trace into a rolling text file in the app's storage
 * directory, flags the session as crashed, then hands the exception to the wrapped system handler.
 * uncaughtException sets the order: log a marker, update the file, persist the crash flag,
 * delegate. The file is read whole, loses its oldest entry once it reaches the limit, gets the new
 * entry appended and is rewritten. Entries are separated by the shared delimiter constant.
 */
package quabevio.melvovio.util

import quabevio.melvovio.QuabeVioApplication
import com.google.common.io.ByteSource
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.Charset
import kotlin.text.Charsets
import unnamed.FileDirectory
import unnamed.StackLogger
import unnamed.AppServices

/**
 * Uncaught exception handler that logs the exception to a text file and then passes it on
 * to the system handler.
 *
 * Also sets the LastSessionCrashedPersister's sessionCrashed property to true.
 */
class DefaultExceptionHandler(
    private val systemHandler: Thread.UncaughtExceptionHandler) : Thread.UncaughtExceptionHandler {

    private fun getStackTrace(e: Throwable): String {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        e.printStackTrace(printWriter)
        return stringWriter.toString()
    }

    /**
     * Lazily matches from the leading delimiter to the next one and keeps only that second
     * delimiter, so exactly the first entry is dropped. If the content does not start with the
     * delimiter, or holds one entry, nothing is removed.
     */
    private fun removeEarliestCrash(content: String): String {
        val withoutEarliest = content.replaceFirst(
            "^${CRASH_DELIMITER}(.|\\r?\\n)+?(${CRASH_DELIMITER})".toRegex(),
            "$2")
        return withoutEarliest
    }

    /**
     * Splitting yields one more piece than there are delimiters. An empty file gives 1. Twenty
     * stored entries give 21, which exceeds the limit, so one entry is dropped before the new one
     * is appended and the file stays at 20.
     */
    private fun totalCrashesLogged(content: String): Int {
        return content.split(CRASH_DELIMITER).count()
    }

    private fun writeToFile(e: Throwable) {
        try {
            val fileDirectory = AppServices.storageSlot.get() as FileDirectory
            val crashFile = File(fileDirectory.dir.path, FILE_NAME)
            if (!crashFile.exists()) {
                crashFile.createNewFile()
            }
            val inputStream = FileInputStream(crashFile)
            val byteSource: ByteSource = object : ByteSource() {
                override fun openStream(): InputStream {
                    return inputStream
                }
            }
            val charSource = byteSource.asCharSource(Charsets.UTF_8)
            var content: String = charSource.read()
            if (totalCrashesLogged(content) > LOG_LIMIT) {
                content = removeEarliestCrash(content)
            }
            content += "$CRASH_DELIMITER\n${getStackTrace(e)}\n"
            crashFile.writeText(content, Charset.defaultCharset())
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        StackLogger.getInstance().printCallerWithMessage(CRASH_DELIMITER)
        writeToFile(e)
        QuabeVioApplication.getInstance()?.let {
            LastSessionCrashedPersister.setSessionEndedInCrash(it, true)
        }
        systemHandler.uncaughtException(t, e)
    }
}
