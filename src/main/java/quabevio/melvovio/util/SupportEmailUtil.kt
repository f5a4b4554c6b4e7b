/*
 * Builds a support email. startBuildMessageTask gathers the user's answers and device, account and
 * storage details into a text body on the IO dispatcher, and can attach a zip archive of
 * diagnostics. saveDiagnostics walks several data folders plus the log file and copies each file
 * into the zip through writeFileToZip, building an indented tree listing as it goes. It then adds
 * that listing and, when core data is readable, a library report from createLibraryInfo. The
 * archive is exposed through FileProvider and attached to an ACTION_SEND intent that is returned
 * to the caller.
 */
package quabevio.melvovio.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.FileProvider

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.logging.CoreLogger

import com.melvovio.bible.util.FileSystemUtil

import core.otBook.library.otLibrary
import core.otFoundation.device.otDevice
import core.otFoundation.settings.MelvoVioAccountManager

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.AppServices
import unnamed.BuildInfo
import unnamed.StorageFolder
import unnamed.FileDirectory
import unnamed.IndexedSequence
import unnamed.ManifestLoader
import unnamed.ObjectList2
import unnamed.UpdateManager
import unnamed.CollectionComponent
import unnamed.LibraryProduct
import unnamed.OtString
import unnamed.ProductComponents
import unnamed.ProductFile

/**
 * Utility for creating support email message.
 */
@StabilityInferred(parameters = 1)
object SupportEmailUtil {
    private val TAG = SupportEmailUtil::class.java.simpleName
    private const val DIAGNOSTIC_ARCHIVE: String = "diagnostics.zip"

    /**
     * Builds a dialog showing the loading_spinner layout that the user cannot cancel; it is only
     * created here, so the caller must show and dismiss it.
     */
    fun createLoadingDialog(context: Context): AlertDialog {
        return AlertDialog.Builder(context)
            .setCancelable(false)
            .setView(R.layout.loading_spinner)
            .create()
    }

    /**
     * Suspends first on fetchUpdateIds so that each product's up-to-date flag can be computed,
     * then writes one LIBRARY ITEM block per visible product, with its title, id, revision,
     * optional indexed components and stored files.
     */
    private suspend fun createLibraryInfo(): String {
        val updateIds = fetchUpdateIds()

        val sb = StringBuilder()
        val library = otLibrary.getInstance()
        val publishedDocuments = ArrayList<LibraryProduct>()
        // Null entries and products not visible in the library are dropped, because a null doc
        // makes the safe call yield null, which is not equal to true.
        for (doc in library.getSortedDocuments() as Iterable<LibraryProduct?>) {
            if (doc?.isVisibleInLibrary() == true) {
                publishedDocuments.add(doc)
            }
        }

        for (doc in publishedDocuments) {
            val book = doc.getContent()
            // A product with no content gets revision 0, which prints as "Version: 0" with no
            // formatted date after it.
            val versionLong = if (book != null) {
                book.getRevision()
            } else {
                0L
            }
            var version = ""
            if (versionLong != 0L) {
                // The revision is formatted as epoch milliseconds in the device time zone, with
                // two spaces between date and time, giving a result such as "2020-01-02
                // 03:04:05".
                version = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(versionLong)
            }
            // hasUpdate is true only when binary search finds this product id in updateIds, which
            // assumes the ids arrive in ascending order.
            val hasUpdate: Boolean = (Arrays.binarySearch(updateIds, doc.GetObjectId()) >= 0)
                sb.append("LIBRARY ITEM")
                    .append("\n\tTitle: " + doc.GetTitle())
                    .append("\n\tProduct Id: " + doc.GetObjectId())
                    .append("\n\tVersion: " + versionLong);
                if (version != "") {
                    sb.append( "  (" + version + ")")
                }
                // The flag is printed negated, so a product listed in the update ids shows
                // "up-to-date: false".
                sb.append("\n\tup-to-date: " + !hasUpdate);
                // Only for document types 3 and 4 is the product's collection fetched and each of
                // its components listed under "Indexed components".
                if (doc.documentType == 3 ||
                    doc.documentType == 4) {
                    val components: ProductComponents = otLibrary.getInstance()
                        .getCollection(doc.GetObjectId())
                    sb.append("\n\tIndexed components:")

                    for (component in components.components as Iterable<CollectionComponent>) {
                        val componentProduct: LibraryProduct? = otLibrary.getInstance()
                            .getDocument(component.getInt64AtColumnNamed(
                                "component_product_id"))
                        // Components whose product id is not found in the library are skipped
                        // silently rather than printed.
                        if (componentProduct != null) {
                            val volume = component.getStringAtColumnNamed("volume_name")
                            val mdata = componentProduct.getAudioFile()
                            // The build timestamp stays 0 when the component product has no audio
                            // file row.
                            var buildTimestamp:Long = 0
                            if (mdata != null) {
                                buildTimestamp = mdata.getInt64AtColumnNamed("build_timestamp")
                            }
                            val order = component.getInt64AtColumnNamed("component_order")
                            val isDefault = component.isDefaultVolume()
                            sb.append("\n\t\t "
                                    + component.getInt64AtColumnNamed("component_product_id")
                                    + " (\'" + volume + "\', timestamp " + buildTimestamp + ", order " + order + ", default " + isDefault + ")")
                        }
                    }

                }

                sb.append("\n\tFiles:\n")
                // Each file record prints its local file name, or "null" when the record or its
                // local file is missing, followed by its build and server timestamps.
                for (file in doc.getFiles() as Iterable<ProductFile?>) {
                    var name: String? = null
                    val storedFilename: String? = file?.getLocalFile()?.GetName()
                    if (storedFilename != null) {
                        name = storedFilename.toString()
                    }
                    sb.append("\t\tFilename: " + name)
                        .append("\n\t\tBuild Timestamp: " + file?.getInt64AtColumnNamed("build_timestamp"))
                        .append("\n\t\tServer Timestamp: " + file?.getInt64AtColumnNamed("server_timestamp"))
                        .append("\n")
                }
                sb.append("\n")
        }
        // With no visible products, the report consists only of this marker.
        if (publishedDocuments.size == 0) {
            sb.append("NO LIBRARY ITEMS FOUND")
        }
        return sb.toString()
    }

    /**
     * Returns the text of the stored access token from the account manager, or a placeholder when
     * that token is empty.
     */
    internal fun createUsernameString(): String {
        val s: OtString = MelvoVioAccountManager.getInstance().getStoredAccessToken()
        if (s.isEmpty()) return "No username found"
        return s.toString()
    }

    /**
     * Fetches ids of products that have updates. Suspends until the update callback
     * delivers them.
     */
    private suspend fun fetchUpdateIds(): LongArray {
        // Bridges the callback-based update fetch to a suspend call: the coroutine resumes once,
        // when the callback hands over its sequence of ids.
        return suspendCoroutine { continuation ->
            val updateManager = UpdateManager.getInstance()
            updateManager.fetchUpdates(true) { res ->
                run {
                    val updateIds = res as IndexedSequence
                    val nIds = LongArray(updateIds.Length())
                    for (i in nIds.indices) {
                        // Each element is cast to Long and force-unwrapped, so a null element
                        // throws NullPointerException inside the callback.
                        nIds[i] = (updateIds[i.toLong()] as Long?)!!
                    }
                    continuation.resume(nIds)
                }
            }
        }
    }

    /**
     * Produces one "|  " segment per level, so indent 2 gives "|  |  " and indent 0 gives an empty
     * string.
     */
    private fun getIndentString(indent: Int): String {
        val sb = StringBuilder()
        for (i in 0 until indent) {
            sb.append("|  ")
        }
        return sb.toString()
    }

    /**
     * Lists the user-slot root's direct subdirectories and extracts the digits from names
     * containing customer_<digits>, one id per line.
     */
    internal fun getPreviousCustomerIdsAsString(): String {
        val regex = Regex("customer_(\\d+)")
        val customerIds = StringBuilder()
        val root = (AppServices.userSlot.get() as FileDirectory).dir
        val children = root.listFiles()

        val settingsDirs = ObjectList2(StorageFolder::class.java)
        for (child in children) {
            if (child.isDirectory) {
                settingsDirs.addItem(FileDirectory(child))
            }
        }
        for (ds in settingsDirs.toTypedList() as Iterable<StorageFolder>) {
            val currdir = ds.GetName()
            val customerIdMatch = regex.find(currdir)
            // Group 0 is the whole match, so group 1 holds the digits; a folder named
            // "customer_123" contributes "123\n".
            if (customerIdMatch != null && customerIdMatch.groups.size > 1) {
                val customerId = customerIdMatch.groups[1] ?: continue
                customerIds.append(customerId.value).append('\n')
            }

        }

        // When no folder matches, the placeholder is returned without a trailing newline.
        if (customerIds.isEmpty()) {
            customerIds.append("None found")
        }
        return customerIds.toString()
    }

    /**
     * Writes a directory line to the listing; at indent 1 a folder named config becomes "|
     * +--config/".
     */
    private fun printDirectory(dir: File, indent: Int, sb: StringBuilder) {
        sb.append(getIndentString(indent))
        sb.append("+--")
        sb.append(dir.name)
        sb.append("/")
        sb.append("\n")
    }

    /**
     * A file at indent 2 named a.txt becomes "|  |  +--a.txt" in the listing.
     */
    private fun printFile(file: File, indent: Int, sb: StringBuilder) {
        sb.append(getIndentString(indent))
        sb.append("+--")
        sb.append(file.name)
        sb.append("\n")
    }

    /**
     * Writes diagnostics.zip into the current storage root and returns that File. An IOException
     * or NullPointerException is caught, logged to Crashlytics and logcat, and the file is still
     * returned in whatever state it reached.
     */
    internal suspend fun saveDiagnostics(canFetchCoreInfo: Boolean): File? {
        var fos: FileOutputStream? = null
        val fileName = "diagnostics.zip"
        val zipFile = File(FileSystemUtil.getInstance().getCurrentRootPath(), fileName)
        val coreRoot = AppServices.getAppData().GetLocalFolder()
        val rootPath = (coreRoot as FileDirectory).dir.path
        val logFile = CoreLogger.getFile()
        val logFileParent = logFile.parentFile
        var zos: ZipOutputStream
        try {
            fos = FileOutputStream(zipFile)
            zos = ZipOutputStream(fos)
            val rootDir = File(rootPath)
            val bookRoot = File((AppServices.getBookData() as FileDirectory).dir.path)
            val customerId = MelvoVioAccountManager.getInstance().getUserId()
            val bookDir = File(bookRoot, ManifestLoader.customerFolderName(customerId))
            val configDir = File(rootPath, "config")
            val managedDataDir = File(rootPath, "managed_data")
            val readingPlansDir = File(rootPath, "readingplans")
            val featureDir = File(rootPath, "features")
            val directoryListing = StringBuilder()
            // Every folder is relativized against the core root, so its files keep paths such as
            // "config/x.json" inside the zip, and the listing grows in this same order.
            writeFileToZip(zos, configDir, 0, rootDir, directoryListing)
            writeFileToZip(zos, managedDataDir, 0, rootDir, directoryListing)
            writeFileToZip(zos, readingPlansDir, 0, rootDir, directoryListing)
            writeFileToZip(zos, featureDir, 0, rootDir, directoryListing)
            // The book folder lies under the book data root rather than the core root; when it is
            // not under rootDir, URI.relativize returns the URI unchanged, so its entries carry
            // absolute paths.
            writeFileToZip(zos, bookDir, 0, rootDir, directoryListing)

            // Manually write logs since they're in a different directory
            if (logFile.exists() && logFileParent != null && logFileParent.exists()) {
                // Relativizing the log against its own parent stores it at the top of the archive
                // under just its file name.
                writeFileToZip(zos, logFile, 0, logFileParent, directoryListing)
            }
            val directoryListingString = directoryListing.toString()
            val directoryListingFile = "listing.txt"
            // The listing entry is written only after every folder walk, because the walks are
            // what fill the listing.
            writeStringToZip(zos, directoryListingString, directoryListingFile)
            if (canFetchCoreInfo) {
                val libraryInfoString = createLibraryInfo()
                val libraryInfoFile = "library_info.txt"
                writeStringToZip(zos, libraryInfoString, libraryInfoFile)
            }
            // Closing the zip stream writes the archive's central directory and also closes the
            // underlying file stream; this happens only on the success path.
            zos.close()
        } catch (e: IOException) {
            CrashlyticsDelegate.log("Can fetch core info: $canFetchCoreInfo")
            CrashlyticsDelegate.logException(e)
            Log.e(TAG, "Error creating diagnostic archive")
        } catch (e: NullPointerException) {
            CrashlyticsDelegate.log("Can fetch core info: $canFetchCoreInfo")
            CrashlyticsDelegate.logException(e)
            Log.e(TAG, "Error creating diagnostic archive")
        }
        return zipFile
    }

    /**
     * Recurses depth-first. Directories add only a listing line and recurse into their children,
     * while existing files add a listing line and a zip entry whose name is relative to rootDir.
     */
    private fun writeFileToZip(
        zos: ZipOutputStream,
        entry: File,
        indent: Int,
        rootDir: File,
        directoryListing: StringBuilder
    ) {
        if (entry.isDirectory) {
            printDirectory(entry, indent, directoryListing)
            val children: Array<out File>? = entry.listFiles()
            // listFiles returns null when the directory cannot be read, and the folder then
            // appears in the listing with no children.
            if (children != null) {
                for (child in children) {
                    writeFileToZip(zos, child, indent + 1, rootDir, directoryListing)
                }
            }
        } else {
            if (entry.exists()) {
                try {
                    val readBuffer = ByteArray(1024)
                    // With rootDir /r/ and entry /r/config/a.json, the relative path is
                    // "config/a.json".
                    val relativePath = rootDir.toURI().relativize(entry.toURI()).path
                    printFile(entry, indent, directoryListing)
                    val ze = ZipEntry(relativePath)
                    zos.putNextEntry(ze)
                    val `in` = FileInputStream(entry)
                    var bytesIn: Int
                    // read returns -1 at end of stream, so the loop stops there; a 2500-byte file
                    // is copied as chunks of 1024, 1024 and 452 bytes.
                    while (`in`.read(readBuffer).also { bytesIn = it } > 0) {
                        zos.write(readBuffer, 0, bytesIn)
                    }
                    `in`.close()
                    zos.closeEntry()
                } catch (e: IOException) {
                    Log.e(TAG, "Error writing file to diagnostic archive", e)
                }
            } else {
                // A missing folder also ends up here, because isDirectory is false for a path that
                // does not exist, so it is logged and left out of the listing.
                Log.e(TAG, "Diagnostics File Does Not Exist: " + entry.path)
            }
        }
    }

    /**
     * Adds a zip entry holding the given text. The entry is left open here; the next putNextEntry
     * or the stream's close finishes it.
     */
    private fun writeStringToZip(zos: ZipOutputStream, contents: String, fileName: String) {
        val readBuffer = ByteArray(1024)
        try {
            val ze = ZipEntry(fileName)
            zos.putNextEntry(ze)
            // Kotlin's toByteArray encodes as UTF-8.
            val `in` = ByteArrayInputStream(contents.toByteArray())
            var bytesIn: Int
            while (`in`.read(readBuffer).also { bytesIn = it } > 0) {
                zos.write(readBuffer, 0, bytesIn)
            }
        } catch (e: IOException) {
            Log.e(TAG, "Error writing string to diagnostic archive", e)
        }

    }

    /**
     * Returns an ACTION_SEND intent. Its body needs at least three entries in messages, placed
     * under the three help labels, and the diagnostics archive is attached only when
     * sendDiagnostics is true and an archive file was produced.
     */
    suspend fun startBuildMessageTask(
        context: Context,
        messages: Array<String>, canFetchCoreData: Boolean,
        sendDiagnostics: Boolean = true,
    ): Intent {

        val sb = StringBuilder()

        var diagnosticsFile:File? = null

        // The placeholder text stays in the body if the package lookup throws
        // NameNotFoundException.
        var appVersion = "couldn't get app version"
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            appVersion = packageInfo.versionName
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        // Text assembly, library access and archive writing all run on the IO dispatcher;
        // diagnosticsFile is assigned inside the block and read after it returns.
        withContext(Dispatchers.IO) {
            sb.append(context.getString(R.string.label_help_1)).append('\n')
                .append(messages[0]).append('\n')
                .append(context.getString(R.string.label_help_2)).append('\n')
                .append(messages[1]).append('\n')
                .append(context.getString(R.string.label_help_3)).append('\n')
                .append(messages[2]).append('\n')
                .append("-----------Support Information-----------\n")
            // When core data cannot be read, a warning line heads the support section and the
            // library size and library report are left out.
            if (!canFetchCoreData) {
                sb.append("!!!Storage Error Detected!!!")
                sb.append('\n').append('\n')
            }
            sb.append("Device ID\n").append(otDevice.getInstance().getPlatformName()).append('\n')
                .append("Install ID\n").append(otDevice.getInstance().getDisplayName()).append('\n')
                .append("Alt Install ID\n")
                .append(otDevice.getInstance().getDeviceId2()).append('\n')
                .append("Device Model\n")
            otDevice.getInstance().onResume()
            val deviceModel = Build.MODEL
            sb.append(deviceModel).append('\n')
                .append("Device OS Version\n")
            otDevice.getInstance().onPause()
            val deviceOsVersion = Build.VERSION.RELEASE
            sb.append(deviceOsVersion).append('\n')
                .append("Platform ID\n").append(otDevice.getInstance().getOsVersion()).append('\n')
                .append("Current Customer ID:\n")
                .append(MelvoVioAccountManager.getInstance().getUserId()).append('\n')
                .append("Associated Customer IDs:\n").append(
                    getPreviousCustomerIdsAsString()
                )
                .append("App version:\n")
                .append("\t").append(appVersion).append('\n')
                .append("Device info:\n")
                .append("\tManufacturer:\n")
                .append("\t\t").append(Build.MANUFACTURER).append('\n')
                .append("\tModel:\n")
                .append("\t\t").append(deviceModel).append('\n')
                .append("\tProduct:\n")
                .append("\t\t").append(Build.PRODUCT).append('\n')
                .append("\tRelease Version:\n")
                .append("\t\t").append(deviceOsVersion).append('\n')
                .append("\tSDK Version:\n")
                .append("\t\t").append(Build.VERSION.SDK_INT).append('\n')
                .append("\tLocale:\n")
                .append("\t\t").append(QuabeVioApplication.sSystemLanguage.language)
                .append("\n\n")
                .append("Core info:\n")
                .append("\tCore commit:\n")
                .append("\t\t").append(BuildInfo().buildId).append("\n\n")
                .append("Customer info:\n")
                .append("\tUsername:\n")
                .append("\t\t").append(createUsernameString()).append("\n\n")
                .append("Storage location:\n")
                .append("\t\t").append(FileSystemUtil.getInstance().getCurrentRootPath())
                .append("\n")

            // The storage kind is appended only when external storage exists; a root path equal to
            // the external root, ignoring case, is reported as external.
            if (FileSystemUtil.getInstance().hasExternal()) {
                sb.append("\t\t")
                if (FileSystemUtil.getInstance().getCurrentRootPath()
                        .equals(
                            FileSystemUtil.getInstance().getExternalRootPath(), ignoreCase = true)
                ) {
                    sb.append("external storage")
                } else {
                    sb.append("internal storage")
                }
            }

            // Counts visible library products with the same filter as createLibraryInfo.
            if (canFetchCoreData) {
                val library = otLibrary.getInstance()
                val publishedDocuments = ArrayList<LibraryProduct>()
                for (doc in library.getSortedDocuments() as Iterable<LibraryProduct?>) {
                    if (doc?.isVisibleInLibrary() == true) {
                        publishedDocuments.add(doc)
                    }
                }
                sb.append("\n\tLibrary size: " + publishedDocuments.size + "\n\n")
            }

            // Leaving the block here keeps diagnosticsFile null, so the intent gets no attachment.
            if (!sendDiagnostics) {
                return@withContext
            }

            try {
                // Removes any diagnostics.zip left in the external cache directory; any failure is
                // only logged and does not stop the message.
                val oldTmpLogZip = File(context.externalCacheDir, "diagnostics.zip")
                if (oldTmpLogZip.exists()) {
                    oldTmpLogZip.delete()
                }
            } catch (e: Exception) {
                CrashlyticsDelegate.log("Can fetch core data: $canFetchCoreData")
                CrashlyticsDelegate.logException(e)
                e.printStackTrace()
            }

            try {
                // saveDiagnostics handles IOException and NullPointerException itself; any other
                // exception reaches this catch, and its message, class name and stack trace are
                // appended to the email body instead of an attachment.
                diagnosticsFile = saveDiagnostics(canFetchCoreData)
            } catch (e: Exception) {
                sb.append("\n\n").append("ERROR: couldn't save diagnostics file").append("\n")
                    .append(e.message)
                sb.append("\n")
                    .append(e.javaClass.name)
                for (stackElement in e.stackTrace) {
                    sb.append("\n").append(stackElement.toString())
                }
                e.printStackTrace()
                // ignore exceptions while writing diagnostics file
            }

        }
        val diagnosticsFileUri:Uri? = if (diagnosticsFile != null) {
            // The not-null assertion is needed because diagnosticsFile is a captured var that the
            // compiler cannot smart-cast; the package name serves as the FileProvider authority.
            FileProvider.getUriForFile(context, context.packageName, diagnosticsFile!!)
        } else {
            null
        }
        val emailIntent: Intent = Intent(Intent.ACTION_SEND)

        // The message/rfc822 MIME type asks the system to offer apps that handle email messages.
        emailIntent.type = "message/rfc822"

        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.support_email)))
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            context.getString(R.string.support_email_subject)
        )
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString())

        // The archive is attached as a content URI, so the receiving app reads it through the
        // FileProvider rather than by file path.
        if (diagnosticsFileUri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, diagnosticsFileUri)
        }

        return emailIntent
    }
}
