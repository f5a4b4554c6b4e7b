/*
 * Collects log messages, both from the otLogger listener and from direct calls, and decides by
 * verbosity which to keep in a capped in-memory list. It saves that list as a JSON array file in
 * the app's local folder. On first use the object starts reloading the previous file and registers
 * itself with otLogger. Each message is handled in its own IO coroutine under logMutex, which
 * guards the list and every file write. Writes are throttled to one per second unless getFile
 * forces one. The global level lives in a preferences DataStore, and per-category levels live in
 * an in-memory map.
 */
package quabevio.melvovio.logging

import android.util.Log

import androidx.datastore.preferences.core.edit

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.quabeVioDataStore

import core.otFoundation.logging.ILogListener
import core.otFoundation.logging.otLogMessage
import core.otFoundation.logging.otLogger

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.AppServices
import unnamed.FileDirectory

object CoreLogger : ILogListener {
    /**
     * Checked only in LogMessage, which removes a single oldest entry each time the size goes over
     * this after an add.
     */
    private const val logCountCap = 5000
    /**
     * Category thresholds are consulted only for messages below the global level, so they can only
     * widen what is kept.
     */
    private val categoryVerbosities = mutableMapOf<String, Int>()
    /**
     * Ordered oldest first. Logging, loading and getFile only touch it while holding logMutex.
     */
    private val otLogMessages = mutableListOf<otLogMessage>()
    private val logMutex = Mutex()
    private val logCategoryKey = "category"
    private val logMessageKey = "message"
    private val logLevelKey = "level"
    private val logCatTag = "core_logger"
    private val logTimestampKey = "timestamp"
    /**
     * Epoch milliseconds. Starting at 0 lets the first throttled write go through.
     */
    private var lastFileWrite: Long = 0
    private const val fileWriteMaxFrequency: Long = 1000
    private const val fileName = "event_log.json"
    /**
     * When true, every message is echoed to logcat, including ones the filter drops.
     */
    internal val debug = false

    /**
     * loadPreviousLogs runs asynchronously. If a message takes the mutex first, the reloaded
     * entries are appended after it rather than before.
     */
    init {
        loadPreviousLogs()
        otLogger.Instance().AddListener(this)
    }

    fun LogMessage(
        message: String,
        category: String,
        verbosity: Int
    ) {
        // Seconds, unlike the millisecond clock used for write throttling.
        val timeStamp = (System.currentTimeMillis() / 1000)
        val otMsg = otLogMessage(message, timeStamp, category, verbosity)
        LogMessage(otMsg)
    }

    override fun LogMessage(message: otLogMessage?) {
        // The caller does not wait. Filtering, trimming and saving all happen later on an IO
        // thread.
        MainScope().launch(Dispatchers.IO) {
            val msg = message ?: return@launch
            logMutex.withLock {
                // Verbosity levels: 1 debug, 2 info, 3 warning, 4 error, 5 critical
                val globalVerbosity = QuabeVioApplication.getInstance()
                    .quabeVioDataStore.data.map { prefs ->
                        prefs[QuabeVioDataStore.CORE_LOGGER_VERBOSITY] ?: 4
                    }.first()
                // globalVerbosity defaults to 4 when nothing is stored, the same default
                // getGlobalVerbosity uses.
                val messageVerbosity = msg.GetVerbosity()
                val categoryVerbosity = categoryVerbosities[msg.GetCategory()]
                // Levels 4 and 5 are always kept. Example: global 4 and "net" set to 2 means an
                // info (2) message in "net" is kept, but the same message in another category is
                // dropped. With global 2, info is kept everywhere.
                if(messageVerbosity == 4 ||
                    messageVerbosity == 5) {
                    otLogMessages.add(msg)
                } else if(messageVerbosity >= globalVerbosity) {
                    otLogMessages.add(msg)
                } else if(categoryVerbosity != null && messageVerbosity >= categoryVerbosity) {
                    otLogMessages.add(msg)
                }
                if (debug) {
                    var rawOutputOfTheLine = msg.GetMessage()
                    if ( msg.GetCategory() != null) {
                        rawOutputOfTheLine =
                            "${msg.GetCategory()}:    $rawOutputOfTheLine"
                    }
                    // Levels outside 1 to 5 print nothing.
                    when (messageVerbosity) {
                        1 -> {
                            Log.d(
                                logCatTag,
                                "Debug: $rawOutputOfTheLine"
                            )
                        }
                        2 -> {
                            Log.i(
                                logCatTag,
                                "Info: $rawOutputOfTheLine"
                            )
                        }
                        3 -> {
                            Log.w(
                                logCatTag,
                                "Warning: $rawOutputOfTheLine"
                            )
                        }
                        4 -> {
                            Log.e(
                                logCatTag,
                                "Error: $rawOutputOfTheLine"
                            )
                        }
                        5 -> {
                            Log.e(
                                logCatTag,
                                "Critical: $rawOutputOfTheLine"
                            )
                        }
                    }
                }
                if (otLogMessages.size > logCountCap) {
                    otLogMessages.removeAt(0)
                }
                // Throttled: with a write at t=0 ms, a message at 500 ms is only held in memory. A
                // message at 1200 ms then writes both.
                updateFile(false)
            }
        }
    }

    /**
     * opt getters default missing fields to "" or 0 and skip non-object entries. Read and parse
     * errors happen before any add, so a bad file loads nothing.
     */
    private fun loadPreviousLogs() {
        MainScope().launch(Dispatchers.IO) {
            val logFile = File(
                File(
                    (AppServices.getAppData().GetLocalFolder() as FileDirectory)
                        .dir.path
                ), fileName
            )
            if (!logFile.exists()) {
                return@launch
            }
            logMutex.withLock {
                try {
                    val contents = logFile.readText()
                    val jsonArray = JSONArray(contents)
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        if (jsonObject != null) {
                            val msg = jsonObject.optString(logMessageKey)
                            val category = jsonObject.optString(logCategoryKey)
                            val verbosity = jsonObject.optInt(logLevelKey)
                            val timestamp = jsonObject.optLong(logTimestampKey)
                            val logMessage = otLogMessage(msg, timestamp, category,
                                verbosity)
                            otLogMessages.add(logMessage)
                        }
                    }
                } catch (e: IOException) {
                    // Log file could not be read
                } catch (e: JSONException) {
                    // Json file is corrupted or not valid
                }
            }
        }
    }

    /**
     * Blocks the calling thread until the mutex is free and a forced write has finished, then
     * returns the file's location.
     */
    fun getFile(): File {
        runBlocking {
            logMutex.withLock {
                updateFile(true)
            }
        }
        val parentDirectory =
            File((AppServices.getAppData().GetLocalFolder() as FileDirectory).dir.path)
        return File(parentDirectory, fileName)
    }

    /**
     * Callers must hold logMutex. Using <= means a write exactly 1000 ms after the last one is
     * still skipped.
     */
    private fun updateFile(ignoreFrequency: Boolean) {
        if (!ignoreFrequency &&
            ((System.currentTimeMillis() - lastFileWrite) <= fileWriteMaxFrequency)) {
            return
        }
        val parentDirectory =
            File((AppServices.getAppData().GetLocalFolder() as FileDirectory).dir.path)
        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs()
        }
        val logFile = File(parentDirectory, fileName)
        // Has no effect if the file already exists. Otherwise it creates an empty file so the
        // exists check below passes.
        logFile.createNewFile()
        // The JSON is built from this snapshot, not from the live list.
        val logMessagesCopy = otLogMessages.toMutableList()
        try {
            val jsonLogFile = JSONArray()
            for (message in logMessagesCopy) {
                val jsonObject = JSONObject()
                val msg = message.GetMessage()
                // Null fields are left out, and the loader then reads them back as empty strings.
                if (msg != null) {
                    jsonObject.put(logMessageKey, msg)
                }
                val category = message.GetCategory()
                if (category != null) {
                    jsonObject.put(logCategoryKey, category)
                }
                jsonObject.put(logLevelKey, message.GetVerbosity())
                jsonObject.put(logTimestampKey, message.GetTimestamp())
                jsonLogFile.put(jsonObject)
            }
            if (logFile.exists()) {
                try {
                    logFile.writeText(jsonLogFile.toString())
                } catch (e: IOException) {

                }
            }
            // This is also reached when the inner write threw IOException, so a failed write still
            // starts the one-second wait.
            lastFileWrite = System.currentTimeMillis()
        } catch (e: JSONException) {
            // Couldn't write logs to file
        }
    }

    /**
     * A category level at or above the global level changes nothing, since such messages already
     * pass the global check.
     */
    fun setVerbosity(category: String, verbosity: Int) {
        categoryVerbosities[category] = verbosity
    }

    fun removeVerbosity(category: String) {
        categoryVerbosities.remove(category)
    }

    /**
     * Emits the stored global level, or 4 while unset, each time the preferences change.
     */
    fun getGlobalVerbosity(): Flow<Int> {
        return QuabeVioApplication.getInstance()
            .quabeVioDataStore.data.map { prefs ->
                prefs[QuabeVioDataStore.CORE_LOGGER_VERBOSITY] ?: 4
            }
    }

    /**
     * Later LogMessage calls pick up the new value, because each call reads the store's current
     * data.
     */
    suspend fun setGlobalVerbosity(verbosity: Int) {
        QuabeVioApplication.getInstance()
            .quabeVioDataStore.edit { prefs ->
                prefs[QuabeVioDataStore.CORE_LOGGER_VERBOSITY] = verbosity
            }
    }

    /**
     * Level 4 always passes the filter, whatever the global or category levels are.
     */
    fun LogError(message: String, category: String) {
        LogMessage(
            message, category,
            4
        )
    }
}
