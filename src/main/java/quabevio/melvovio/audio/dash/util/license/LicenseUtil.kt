/*
 * Keeps one encrypted license per product and key id as a file at
 * <root>/audio/cache/<product>/licenses/<kid>.txt. The constructor creates that folder and reads
 * and decrypts the file with a symmetric key held in the Store under the product name. The key is
 * created on first use. write encrypts and overwrites the file, but it does not refresh the
 * in-memory licence or the valid flag; a new instance reads the new file. The companion lock
 * covers the construction step across all instances, while instance methods lock on the instance
 * itself.
 */
package quabevio.melvovio.audio.dash.util.license

import android.content.Context
import android.util.Base64
import com.melvovio.bible.util.FileSystemUtil
import com.yakivmospan.scytale.Crypto
import com.yakivmospan.scytale.Options
import com.yakivmospan.scytale.Store
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import javax.crypto.SecretKey

/**
 * A null kid makes pread and write return false, so valid() is always false for such an instance.
 */
class LicenseUtil(context: Context, product: String, kid: String?) {

    private val product: String
    private val KID: String?
    private val store: Store

    // Mutable data unique to us or each track
    private var fileRootLicence: File? = null
    /**
     * Decrypted license text from the last read attempt. It is set to null at the start of each
     * attempt and stays null when the read or decryption fails.
     */
    private var licence: String? = null
    /**
     * Set once in init from pread. Later calls to tryOldLicenseForPreviouslyDownloadedFilesOnly or
     * write do not change it.
     */
    private var valid: Boolean = false

    companion object {
        /**
         * Shared by every instance, so the folder creation and first read of one constructor never
         * overlap another's.
         */
        private val lock = Any()
        private const val LICENSES_FOLDER_NAME = "licenses"
        private const val DEPRECATED_LICENSE_FILENAME = "license.txt"

        private fun findDeprecatedLicenseTxtFile(rootDirectory: File): List<File> {
            val files = mutableListOf<File>()
            searchDeprecatedLicenseFiles(files, rootDirectory)
            return files
        }

        /**
         * Depth-first walk. The name match ignores case, so "LICENSE.TXT" also matches. A null
         * listFiles result ends that branch.
         */
        private fun searchDeprecatedLicenseFiles(matches: MutableList<File>, directory: File) {
            val files = directory.listFiles()
            files?.forEach { innerFile ->
                if (innerFile != null && innerFile.isFile && innerFile.name.equals(DEPRECATED_LICENSE_FILENAME, ignoreCase = true)) {
                    matches.add(innerFile)
                } else if (innerFile != null && innerFile.isDirectory) {
                    searchDeprecatedLicenseFiles(matches, innerFile)
                }
            }
        }

        private fun findLicensesDirectories(rootDirectory: File): List<File> {
            val folders = mutableListOf<File>()
            searchLicensesDirectories(folders, rootDirectory)
            return folders
        }

        /**
         * The name must equal "licenses" exactly. Matched folders are still searched further, so
         * nested licenses folders are collected too.
         */
        private fun searchLicensesDirectories(matches: MutableList<File>, rootDirectory: File) {
            val folders = rootDirectory.listFiles()
            folders?.forEach { innerFolder ->
                if (innerFolder != null && innerFolder.isDirectory) {
                    if (innerFolder.name == LICENSES_FOLDER_NAME) {
                        matches.add(innerFolder)
                    }

                    searchLicensesDirectories(matches, innerFolder)
                }
            }
        }

        /**
         * Removes all the product licenses from the %AudioCache%/<product>/licenses folders
         * Also removes any previously stored license.txt files
         */
        fun removeLicenses() {
            // The root is looked up at call time, so licenses under a different current root are
            // left alone.
            val path = FileSystemUtil.getInstance().currentRootPath + File.separator + "audio" + File.separator + "cache"
            val cacheFolder = File(path)

            // New Implementation - In the folder %AudioCache%/%product%/licenses
            // delete the licenses folders with all their files
            val licenseFolders = findLicensesDirectories(cacheFolder)
            licenseFolders.forEach { innerFile ->
                innerFile.deleteRecursively()
            }

            // Deprecated Implementation - In the folder %AudioCache%/%product%/license.txt
            // search for any/all old "license.txt" files and remove them
            findDeprecatedLicenseTxtFile(cacheFolder).forEach { innerFile ->
                innerFile.delete()
            }

        }
    }

    init {
        this.product = product
        KID = kid
        store = Store(context)
        // pread is also synchronized on the instance, so init takes the shared lock first and then
        // this instance's monitor.
        synchronized(lock) {
            fileRootLicence = getLicenseFolder()
            valid = pread()
        }
    }

    @Deprecated("This is not where we are storing our license file anymore")
    private fun getDeprecatedLicenseFile(): File {
        val path = FileSystemUtil.getInstance().currentRootPath + File.separator + "audio" + File.separator + "cache" + File.separator + product + File.separator + "license.txt"
        return File(path)
    }

    private fun getLicenseFileForKID(keyKID: String): File {
        // The kid is used verbatim as the file name; for example, kid "abc" gives
        // .../licenses/abc.txt.
        return File("$fileRootLicence${File.separator}$keyKID.txt")
    }

    private fun getLicenseFolder(): File {
        val path = FileSystemUtil.getInstance().currentRootPath + File.separator + "audio" + File.separator + "cache" + File.separator + product + File.separator + LICENSES_FOLDER_NAME
        val licensesDir = File(path)
        // The mkdirs result is ignored. If it fails, pread finds no file and write calls mkdirs
        // again.
        if (!licensesDir.exists()) {
            licensesDir.mkdirs()
        }

        return licensesDir
    }

    /**
     * The alias is the product name, so all kids of one product share a single key. A null result
     * leaves licence null in reads and makes write return false.
     */
    private fun getkey(): SecretKey? =
            // the key must be unique per product
            if (!store.hasKey(product)) {
                store.generateSymmetricKey(product, null)
            } else {
                store.getSymmetricKey(product, null)
            }

    @Synchronized
    private fun pread(): Boolean {
        if (KID == null) {
            // if KID is null then we don't know the KID that we are attempting to play with
            return false
        }

        val file = getLicenseFileForKID(KID)
        licence = null

        if (file.exists()) {
            try {
                // Reads the whole file in 512-byte chunks until read returns 0 or -1.
                val baos = ByteArrayOutputStream()
                val inputStream = FileInputStream(file)
                val buffer = ByteArray(512)
                while (true) {
                    val readCount = inputStream.read(buffer)
                    if (readCount <= 0)
                        break

                    baos.write(buffer, 0, readCount)
                }
                val bytes = baos.toByteArray()
                // The file holds the ciphertext string that write produced with Crypto.encrypt, so
                // the same product key decrypts it.
                val licence = String(bytes)
                val key = getkey()
                val decrypto = Crypto(Options.TRANSFORMATION_SYMMETRIC)
                if (key != null) {
                    this.licence = decrypto.decrypt(licence, key)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        return licence != null
    }

    @Synchronized
    fun getDecodedLicense(): ByteArray {
        // licence is expected to be Base64 text, and this returns the raw decoded bytes.
        return Base64.decode(licence, Base64.DEFAULT)
    }

    /*
        USE WITH CAUTION !!!
        This reads the license from the deprecated license.txt file that is shared by the whole product
        instead of the license stored per KID. Only use it for previously downloaded files.

        Do *not* use this until you have read the above documentation, and fully know what this means.
    */
    @Deprecated("Do not use this until you have read the above documentation, and fully know what this means.")
    @Synchronized
    fun tryOldLicenseForPreviouslyDownloadedFilesOnly(): Boolean {
        val file = getDeprecatedLicenseFile()
        // Overwrites licence, so a following getDecodedLicense returns the product-wide license.
        // valid is not touched.
        licence = null

        if (file.exists()) {
            try {
                val baos = ByteArrayOutputStream()
                val inputStream = FileInputStream(file)
                val buffer = ByteArray(512)
                while (true) {
                    val readCount = inputStream.read(buffer)
                    if (readCount <= 0)
                        break

                    baos.write(buffer, 0, readCount)
                }
                val bytes = baos.toByteArray()
                val licence = String(bytes)
                val key = getkey()
                val decrypto = Crypto(Options.TRANSFORMATION_SYMMETRIC)
                if (key != null) {
                    this.licence = decrypto.decrypt(licence, key)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        return licence != null
    }

    @Synchronized
    fun valid(): Boolean = valid && KID != null

    @Synchronized
    fun write(licence: String?): Boolean {
        if (KID == null) {
            // if KID is null then we don't know the KID that we are attempting to play with
            return false
        }

        var didSave = false

        try {
            val file = getLicenseFileForKID(KID)
            val key = getkey() ?: return false

            file.parentFile?.mkdirs()
            // The FileWriter is opened with append=false, which truncates any existing file, so a
            // new license replaces the old one.
            file.createNewFile()
            val crypto = Crypto(Options.TRANSFORMATION_SYMMETRIC)
            // A null licence throws here; the catch below turns that into a false result.
            val encryptedLicence = crypto.encrypt(licence!!, key)
            val fileWriter = FileWriter(file, false)
            val bufferedWriter = BufferedWriter(fileWriter)
            bufferedWriter.write(encryptedLicence)

            bufferedWriter.close()
            fileWriter.close()

            didSave = true
        } catch (e: Throwable) {

        }

        return didSave
    }
}
