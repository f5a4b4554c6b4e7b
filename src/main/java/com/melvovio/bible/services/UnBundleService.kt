package com.melvovio.bible.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import quabevio.melvovio.R
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.logging.CoreLogger
import quabevio.melvovio.util.FileUtils

import com.google.common.io.CharStreams

import core.otBook.library.otLibrary
import core.otFoundation.application.otApplication

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.util.Comparator
import java.util.TreeSet
import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.zip.CRC32
import java.util.zip.Checksum
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import org.greenrobot.eventbus.EventBus

import unnamed.AppServices
import unnamed.FileDirectory
import unnamed.FileEntry2
import unnamed.SettingsManager

/**
 * Handles the copy of bundled resources from assets to the app's folders
 *
 *
 * Usage:
 * - call onUnBundleResources()
 */
class UnBundleService {
    /**
     * Guards getCorePathForBook; the other methods do not take this lock.
     */
    private val _lock = Any()

    /**
     * Posts to the main thread so subscribers receive the finished event there.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Class that describes the event of when the unBundleService has finished copying and moving resources
     */
    class UnBundleFinishedEvent {
        var isFirstRun = false
        var isVersionUpdate = false

        var csv: String? = null

        constructor()

        /**
         * Standard constructor for event
         * @param _first_run - is first run
         * @param _version_update - is version update
         * @param _csv - csv of documents copied
         */
        constructor(_first_run: Boolean, _version_update: Boolean, _csv: String?) {
            isFirstRun = _first_run
            isVersionUpdate = _version_update
            csv = _csv
        }

        /**
         * Method used to check if any resources were copied to the app data
         *
         * @return true is bundled resources were copied
         */
        fun didUnbundle(): Boolean {
            // Resources count as unbundled on first run or when the build hash changed.
            return isFirstRun || isVersionUpdate
        }

    }

    /**
     * Custom comparator class for UnbundledServices filename parsing and analysis
     */
    class CustomComparator : Comparator<CustomData> {
        /**
         * Orders by source name only, so two entries with the same source count as one in the
         * TreeSet.
         */
        override fun compare(e1: CustomData, e2: CustomData): Int {
            return e1.source.compareTo(e2.source)
        }
    }

    /**
     * Custom data class for storing sources directory and paths during UnbundledService parsing
     */
    class CustomData constructor(val source: String, val destination: String) {
        override fun toString(): String {
            return "Source: $source\nDestination:$destination"
        }
    }

    /**
     * Checks to see if the mod file has changed and the given file should be copied over.
     *
     * @param src - the name of the file in assets/bundledbooks/.
     * @param dst - the destination name of the file in /modules.
     * @return true if the .mod files have changed or could not be compared.
     */
    private fun checkModFile(src: String, dst: String): Boolean {
        // Load the .mod file into memory
        var version = 0L
        // Any failure, including a missing local copy or unreadable number, falls through and
        // returns true.
        try {
            val path = (AppServices.getAppData().GetLocalFolder() as FileDirectory)
                .getOrCreateDirectory(3, "bundledbooks")
                .dir.path
            var file = File(path, src)
            version = readModFile(FileInputStream(file))

            // Get the .mod version from our local file
            file = getCorePathForBook(dst)
            val version2 = readModFile(FileInputStream(file))

            // Compare the .mod version of the src with the one in our local folder.
            if (version <= version2) return false
        } catch (t: Throwable) {
            // the file should be copied
        }
        return true
    }

    /**
     * Gets the checksum of asset
     *
     *
     * Open the asset as a stream, read the content, convert to string, convert to bytes,
     * then update the checksum value
     *
     * @param stream - stream reader for asset file
     * @return - the long value of the checksum, or 0 if the stream could not be read
     */
    private fun checkSum32(stream: InputStream): Long {
        try {
            val fileContent: String
            val reader = InputStreamReader(stream, StandardCharsets.UTF_8)
            fileContent = CharStreams.toString(reader)
            // The text is decoded as UTF-8 and encoded again before hashing, so bytes that are not
            // valid UTF-8 change what is hashed.
            val buffer = fileContent.toByteArray()
            val checksum: Checksum = CRC32()
            checksum.update(buffer, 0, buffer.size)
            return checksum.value
        } catch (t: Throwable) {
            t.printStackTrace()
            // A read failure gives 0, so two unreadable files compare as equal.
            return 0L
        }
    }

    /**
     * Method used to copy the asset data to the apps data. The method checks if
     * the files valid are valid and up to apply
     *
     * Iterates through files
     * - get the file
     * - copy the file
     * - add the file to csv
     * Checks/release resources
     *
     * @return string csv of all the files copied
     */
    private fun copyBooks(): String {
        // If getBundleFilesThatNeedToBeCopied throws an IOException, csv is still null and
        // toString gives "null".
        var csv: StringBuilder? = null
        try {
            val customDataTreeSet = getBundleFilesThatNeedToBeCopied()
            // for each document in the tree set
            // if we should include
            //
            // copy the file to local folder
            csv = StringBuilder()
            val path = (AppServices.getAppData().GetLocalFolder() as FileDirectory)
                .getOrCreateDirectory(3, "bundledbooks")
                .dir.path

            for (data: CustomData in customDataTreeSet) {
                val file = File(path, data.source)

                // Files that are skipped are still deleted below, so they are not offered again.
                if (shouldIncludeInScan(data.source)) {
                    // The csv holds the file name of the destination path, not the full path.
                    csv.append(getCorePathForBook(data.source).name) // append to csv

                    csv.append(",")

                    val inputStream = FileInputStream(file)
                    val destinationFile = getCorePathForBook(data.destination)
                    val outputStream = FileOutputStream(destinationFile)

                    FileUtils.copy(inputStream, BufferedOutputStream(outputStream))
                    val casted = FileEntry2(destinationFile)

                    // Reports the copied file to the library so it can be picked up.
                    otLibrary.getInstance().FileFound(
                        casted,
                        2
                    )
                }

                // Delete the file when done.
                file.delete()
            }

            // Removes the bundledbooks folder; this only works if it is empty.
            File(path).delete()

            val csvString = csv.toString()

            // Drops the trailing comma, so "a,b," becomes "a,b".
            if (csvString.endsWith(",")) {
                csv = StringBuilder(csv.substring(0, csv.length-1))
            }
        } catch (e: IOException) {
            Log.e(TAG, "Error during copying of bundled files", e)
        }

        return csv.toString()
    }

    /**
     * Takes two streams, one as input and one as output, and performs a stream -> stream write
     *
     * @param inputStream - stream to read from
     * @param out - stream to write to
     */
    private fun copyFile(inputStream: InputStream, out: OutputStream) {
        val buffer = ByteArray(1024)
        var read: Int
        // The loop runs until read returns -1 at end of stream.
        while ((inputStream.read(buffer).also { read = it }) != -1) {
            out.write(buffer, 0, read)
        }
    }

    /**
     * Compares the checksum of the bundled file with the checksum of the local copy
     *
     * @param src - the name of the file in assets/bundledbooks/.
     * @param dst - the destination name of the file in /modules.
     * @return true if the checksums differ or could not be compared
     */
    private fun checkManifest(src: String, dst: String): Boolean {
        try {
            val path = (AppServices.getAppData().GetLocalFolder() as FileDirectory)
                .getOrCreateDirectory(3, "bundledbooks")
                .dir.path
            var file = File(path, src)
            val sum = checkSum32(FileInputStream(file))

            // Next, get the old checksum from our local copy
            file = getCorePathForBook(dst)
            val oldSum = checkSum32(FileInputStream(file))

            // return false if they are the same
            if (sum == oldSum) return false
        } catch (t: Throwable) {
            // the file should be copied
        }
        return true
    }

    /**
     * Private helper method used to check whether or not to copy over a .mod file
     *
     * @param src src - the name of the file in assets/bundledbooks/.
     * @param dst dst - the destination name of the file in /modules.
     * @return true if the file does not exist in the modules folder, or if the bundled .mod file
     * is newer than the one in the modules folder. false if the file doesn't exist in
     * our asset folder or if the version in the modules folder is newer.
     */
    private fun shouldInclude(src: String, dst: String): Boolean {
        val localExists: Boolean

        // If this is a mod book, then we need to compare
        val exists = getCorePathForBook(dst).exists()
        // A .mod file is checked directly if the destination exists; a non-mod file is checked
        // through its companion .mod file.
        localExists = if (src.endsWith(".mod") && exists) {
            checkModFile(src, dst)
        } else if (!src.endsWith(".mod")) {
            // If the companion .mod is missing or unreadable, checkModFile returns true and the
            // file is copied.
            checkModFile(src + ".mod", dst + ".mod")
        } else {
            true
        }

        // manifest files are compared by checksum instead
        if (src.contains("manifest.xml")) {
            return checkManifest(src, dst)
        }

        return localExists
    }

    /**
     * Handles inclusions of bundled resources into the scan process
     *
     * @param file - the name of the bundled file
     * @return true if the document id found in the file name should be scanned
     */
    private fun shouldIncludeInScan(file: String): Boolean {
        val matcher: Matcher = pattern.matcher(file)
        var id: Long = 0

        // Only the first run of digits in the name is used as the document id.
        if (matcher.find()) {
            // A digit run too long for a Long throws NumberFormatException here.
            id = matcher.group(0).toLong()
        }

        // A name with no digits, or with id 0, is always included.
        if (id == 0L) {
            return true
        }

        // Check to see if a document is in our list of startup documents
        val documentIds = FirstRunUtil.startupLibraryDocumentIds
        // Startup documents win over the not_product list.
        if (documentIds != null && documentIds.contains(id)) {
            return true
        }

        // Otherwise, don't include documents in our not_product list
        val notProductIds = FirstRunUtil.notProducts
        return notProductIds == null || !notProductIds.contains(id)
    }

    /**
     * Lists the files in the bundled books folder
     *
     * @return the names of all files within the bundled books folder
     */
    private fun getBooksInDirectory(): Array<String> {
        val path = (AppServices.getAppData().GetLocalFolder() as FileDirectory)
            .getOrCreateDirectory(3, "bundledbooks")
            .dir.path

        val f =  File(path)
        // File.list returns null if the folder cannot be listed.
        return f.list()
    }

    /**
     * Compares the bundled files with the local directory to find the ones that need to be copied
     *
     * @return TreeSet<CustomData> of the files to copy
     */
    private fun getBundleFilesThatNeedToBeCopied(): TreeSet<CustomData> {
        val customDataTreeSet = TreeSet(CustomComparator())

        try {
            // Iterate through all of the resources in the assets folder to determine which to include
            for (src: String in getBooksInDirectory()) {
                // The source and destination names are the same, so files keep their names.
                val dst = src
                if (shouldInclude(src, dst)) {
                    customDataTreeSet.add(CustomData(src, dst))
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return customDataTreeSet
    }

    /**
     * Returns a file corresponding to the given core path.
     * The file may or may not exist!
     */
    private fun getCorePathForBook(fileName: String): File {
        synchronized(_lock) {
            val localFolder = AppServices.getSettings() as FileDirectory
            return File(localFolder.dir.path, fileName)
        }
    }

    /**
     * Compares the hash of the current build with the stored one and stores the new
     * one when it changed
     *
     * @return true if the build changed
     */
    private fun getIsVersionUpdate(): Boolean {
        val maj =  otApplication.Instance().GetBuildId().buildId.GetHash()
        val bud =  SettingsManager.getInstance().readInt64(
            155,
            0
        )
        // Only the low 32 bits of the hash are stored and compared.
        val buildId = maj.toInt().toLong()
        val isVersionUpdate = bud != buildId

        // The new build id is stored at once, so only the first check after an update reports
        // true.
        if (isVersionUpdate) {
            SettingsManager.getInstance()
                .saveInt64(155, false, buildId)
        }

        return isVersionUpdate
    }

    /**
     * Posts the finished event on the main thread
     *
     * @param first_run - was first run
     * @param version_update - version update
     * @param csv - csv of documents copied
     */
    private fun publishResults(first_run: Boolean, version_update: Boolean, csv: String?) {
        mHandler.post {
            // The event is posted sticky, so subscribers that register later still get the last
            // result.
            EventBus.getDefault()
                .postSticky(UnBundleFinishedEvent(first_run, version_update, csv))
        }
    }

    /**
     * Method used to read the mod file input stream convert to string then string to long
     *
     * @param stream - input stream with mod file
     * @return the number stored in the mod file
     * @throws NumberFormatException if the content could not be read or is not a number
     */
    private fun readModFile(stream: InputStream?): Long {
        var sb = ""
        try {
            val reader = InputStreamReader(stream, StandardCharsets.UTF_8)
            val out = StringBuilder()
            val content = CharStreams.toString(reader).toByteArray()

            for (b: Byte in content) {
                // Zero bytes are skipped, so padded files still parse.
                if (b.toInt() != 0) {
                    out.append((b.toInt() and 0xffff).toChar())
                }
            }

            sb = out.toString()
        } catch (t: Throwable) {
            sb = ""
        }

        // An empty or non-numeric result throws NumberFormatException to the caller.
        return sb.toLong()
    }

    /**
     * Method used to get and unzip bundled books from the raw resources
     */
    private fun unzipBooks(context: Context) {
        val inputStream = context.resources.openRawResource(R.raw.bundledbooks)
        val zis = ZipInputStream(inputStream)
        var entry: ZipEntry?
        val buffer = ByteArray(2048)
        val targetPath = (AppServices.getAppData().GetLocalFolder() as FileDirectory)
            .getOrCreateDirectory(3, "bundledbooks")
            .dir.path

        try {
            // Any error stops the unzip silently, so the remaining entries are not written.
            while ((zis.getNextEntry().also { entry = it }) != null) {
                val zipName = entry!!.name
                val targetFile = File(targetPath, zipName)

                // Skip entries that would be written outside of the target folder
                if (targetFile.getCanonicalPath().startsWith(targetPath)) {
                    FileOutputStream(targetFile).use { outputStream ->
                        var len: Int

                        // Reading stops at the end of the current entry.
                        while (zis.read(buffer).also { len = it } > 0) {
                            outputStream.write(buffer, 0, len)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            // do nothing
        }
    }

    /**
     * Method used to copy verse reference localization files to the apps data
     *
     * Open input stream to resource file
     * Open an output stream to resource file
     * Copy file data to resource file
     * Close input stream
     * Flush output stream then close
     *
     * @param context - context used to open the raw resources
     */
    private fun copyVerseRefLocalizedFiles(context: Context) {
        val files = mapOf(
            "booknames_en.txt" to R.raw.booknames_en,
            "booknames_de.txt" to R.raw.booknames_de,
            "booknames_es.txt" to R.raw.booknames_es,
            "booknames_pt.txt" to R.raw.booknames_pt
        )

        val folder = AppServices.getAppData().GetInstallFolder()

        // Check if any files from files are not found in the folder
        var shouldCopy = false
        // Copying happens only if at least one named file is missing.
        for (file: Map.Entry<String, Int> in files) {
            val name = file.key
            if ((folder as FileDirectory).getFile(name) == null) {
                shouldCopy = true
                break
            }
        }

        // If any file is missing, go ahead and copy all of the files over
        if (shouldCopy) {
            // All files are rewritten, including those already present.
            for (file: Map.Entry<String, Int> in files) {
                val name = file.key
                val rawId = file.value

                try {
                    val fileInputStream = context.resources.openRawResource(rawId)
                    val targetFile = File((folder as FileDirectory).dir.path, name)
                    val out = FileOutputStream(targetFile)
                    copyFile(fileInputStream, out)
                    fileInputStream.close()
                    out.flush()
                    out.close()
                } catch (e: IOException) {
                    CoreLogger.LogMessage(
                        "unbundled service cannot copy over verse reference localized parser: $name",
                        "VERSE_REF",
                        4
                    )
                }
            }
        }
    }

    /**
     * Method used to copy the bundled resources to the app data, based
     * on version and or first run
     *
     *
     * Check if app is newly installed
     * Check if version of app is newer than pre-existing version of app
     *
     *
     * Call private update method
     */
    fun onUnBundleResources(context: Context) {
        val newFirstRunCompleted = FirstRunUtil.newFirstRunCompleted
        val first_run = !newFirstRunCompleted

        // First we check to see whether the app version has changed
        val version_update = getIsVersionUpdate()

        // We always want to pull over the verse reference localization files
        copyVerseRefLocalizedFiles(context)

        // Bundled books are only copied over on first run
        var csv: String? = null
        // Books are copied only until the new first run is marked completed.
        if (!newFirstRunCompleted) {
            unzipBooks(context)
            csv = copyBooks()
        }

        // The event is published even when nothing was copied; csv is null then.
        publishResults(first_run, version_update, csv)
    }

    companion object {
        /**
         * Tag used for logging
         */
        private const val TAG: String = "UnBundleService"

        const val BUNDLE_COMPLETE: String = "bundle-complete"

        var FOREGROUND_SERVICE_ID: Int = -0x33333334
        private val pattern: Pattern = Pattern.compile("\\d+")
    }
}
