/*
 * Downloads a product's sample zip, unpacks it into a per-product folder under the app's local
 * "preview" directory, and passes the extracted index.xhtml to a callback on the main thread.
 * loadPreview drives the flow on an IO coroutine. It copies the bundled engine stylesheet and
 * fonts into the preview folder, fetches the zip only if no copy is cached, then unzips it and
 * looks for the HTML entry. Every copy from a stream to a file goes through writeToFile, which
 * reports failure by returning false rather than throwing.
 */
package quabevio.melvovio.store.util

import quabevio.melvovio.QuabeVioApplication
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.util.zip.ZipException
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.AppServices
import unnamed.FileDirectory
import unnamed.StringFormatHelper

class PreviewUtil {

    companion object {

        /**
         * Returns true only when the response is successful, has a body, and that body was fully
         * copied into zipFile. An IOException from the call, a status outside 2xx, or a null body
         * gives false.
         */
        private fun downloadZipFile(
            url: String,
            zipFile: File
        ): Boolean {
            val client = OkHttpClient()
            val call = client.newCall(
                request = Request.Builder()
                    .url(url = url)
                    .addHeader(
                        name = "Content-Type",
                        value = "application/zip"
                    )
                    .build()
            )
            val body = try {
                call.execute().let { response ->
                    if (!response.isSuccessful) {
                        // Closing the unsuccessful response releases its connection before
                        // returning.
                        response.close()
                        return false
                    }
                    // The body may be null; the stream is then null too, and the elvis branch
                    // returns false.
                    response.body
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
            val stream = body?.byteStream()
            stream?.let { bufferedStream ->
                val result = writeToFile(
                    bufferedStream,
                    zipFile
                )
                bufferedStream.close()
                // A partly written archive is removed so that loadPreview's exists check does not
                // treat it as a cached download next time.
                if (!result) {
                    zipFile.delete()
                }
                return result
            } ?: return false
        }

        /**
         * Only direct children of bundleFolder are checked, matching the name case-insensitively.
         * An index.xhtml inside a subfolder is not found, which ends as onLoadFailed.
         */
        private fun findHtmlFile(bundleFolder: File): File? {
            bundleFolder.listFiles().forEach {
                if (it.name.equals("index.xhtml", ignoreCase = true)) {
                    return it
                }
            }
            return null
        }

        /**
         * Copies engine.css and each font under bundled/engine in the assets into style/ and
         * fonts/ below destinationFolder. A file that already exists is skipped, so it is never
         * refreshed from the assets.
         */
        private fun importEngineFiles(destinationFolder: File) {
            val stylesFile = File(destinationFolder, "style/")
            if (!stylesFile.exists()) {
                stylesFile.mkdirs()
            }

            val assets = QuabeVioApplication.getInstance().assets
            val engineCssFile = File(stylesFile, "engine.css")
            if (!engineCssFile.exists()) {
                val engineCss = assets.open("bundled/engine/style/engine.css")
                writeToFile(engineCss, engineCssFile)
                engineCss.close()
            }

            val fontsFolder = File(destinationFolder, "fonts/")
            if (!fontsFolder.exists()) {
                fontsFolder.mkdirs()
            }

            // assets.list may return null, hence the safe call before iterating.
            val fontsList = assets.list("bundled/engine/fonts")
            fontsList?.forEach { font ->
                val fontFile = File(fontsFolder, font)
                if (!fontFile.exists()) {
                    val fontAsset = assets.open("bundled/engine/fonts/$font")
                    writeToFile(fontAsset, fontFile)
                    fontAsset.close()
                }
            }
        }

        /**
         * Extracts each entry under directory, creating directory entries and copying file
         * entries. An entry whose canonical path does not begin with directory is skipped, so
         * names such as "../x" are not written outside it.
         */
        @Throws(IOException::class)
        private fun unzip(directory: String, zipFile: ZipFile) {
            val zipFileEntries = zipFile.entries()
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                val entry = zipFileEntries.nextElement()
                val content = entry.name
                if (entry.isDirectory) {
                    // Throws URISyntaxException if the entry name is not a valid path
                    URI(
                        StringFormatHelper.format(
                            directory,
                            "/",
                            content
                        )
                    )

                    val innerDir = File(
                        directory,
                        content
                    )

                    // If the added directory is child to the target root directory then allow it
                    if (innerDir.canonicalPath.startsWith(directory)) {
                        // Throws SecurityException
                        innerDir.mkdirs()
                    }
                } else {
                    // Throws IOException
                    val zipStream = zipFile.getInputStream(entry)
                    // Nothing ensures the parent folder exists here, so a file entry depends on
                    // its directory entry having come earlier or on the folder already existing.
                    val destination = File(
                        directory,
                        content
                    )
                    // Assume files that fall out are dangerous
                    if (destination.canonicalPath.startsWith(directory)) {
                        writeToFile(
                            zipStream,
                            destination
                        )
                    }
                    // The entry stream is closed whether or not the entry was written.
                    zipStream.close()
                }
            }
        }

        /**
         * Copies inputStream into file, overwriting earlier content, and turns any exception into
         * a printed trace and false. The finally block closes the buffered wrapper, which also
         * closes inputStream, so callers' later close calls repeat that.
         */
        private fun writeToFile(
            inputStream: InputStream,
            file: File
        ): Boolean {
            var bos: BufferedInputStream? = null
            var fos: FileOutputStream? = null
            try {
                bos = BufferedInputStream(inputStream)
                fos = FileOutputStream(file)
                val buf = ByteArray(1024)
                // For example, reads of 1024, 1024 and 452 bytes write 2500 bytes before -1 ends
                // the loop.
                var len = bos.read(buf)
                while (len != -1) {
                    fos.write(
                        buf,
                        0,
                        len
                    )
                    len = bos.read(buf)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            } finally {
                fos?.flush()
                fos?.close()
                bos?.close()
            }
            return true
        }

        fun deleteFiles() {
            // Dispatchers.IO indicates IO thread operation
            GlobalScope.launch(Dispatchers.IO) {
                // Resolves the same preview folder that loadPreview uses, with the same arguments.
                val directory = AppServices.getAppData().GetLocalFolder() as FileDirectory
                val previewDirectory: FileDirectory =
                    directory.getOrCreateDirectory(
                        3,
                        "preview"
                    )

                previewDirectory.exists()
            }
        }

        /**
         * Runs the load in GlobalScope on Dispatchers.IO, so it is not tied to any caller's
         * lifecycle. Each branch that reaches its end switches to Dispatchers.Main to call either
         * onLoaded or onLoadFailed.
         */
        fun loadPreview(
            productId: Long,
            sampleUrl: String,
            callback: PreviewLoaded
        ) {
            GlobalScope.launch(Dispatchers.IO) {
                val previewDir: FileDirectory =
                    with(AppServices.getAppData().GetLocalFolder() as FileDirectory) {
                        this.getOrCreateDirectory(
                            3,
                            "preview"
                        )
                    }

                // An exception from copying the assets is raised outside the try below, so no
                // callback follows it.
                importEngineFiles(previewDir.dir)
                // For productId 42, the archive is preview/42.zip and its contents go into
                // preview/42.
                val zipFileLocation =
                    previewDir.getOrCreateDirectory(
                        3,
                        productId.toString()
                    )
                val sampleZip = File(
                    previewDir.dir.path,
                    "$productId.zip"
                )

                // Thanks to the short-circuit, a cached archive skips the download whatever
                // sampleUrl is.
                if (!sampleZip.exists() && !downloadZipFile(
                        url = sampleUrl,
                        zipFile = sampleZip
                    )
                ) {
                    this.launch(Dispatchers.Main) {
                        callback.onLoadFailed()
                    }
                } else {
                    val htmlFile = try {
                        val zipFile = ZipFile(sampleZip)
                        unzip(
                            zipFileLocation.getPath(),
                            zipFile
                        )
                        findHtmlFile(zipFileLocation.dir)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Only a ZipException deletes the cached archive, so that archive is
                        // fetched again on the next call; other errors keep it.
                        if (e is ZipException) {
                            sampleZip.delete()
                        }
                        null
                    }

                    if (htmlFile != null) {
                        this.launch(Dispatchers.Main) {
                            callback.onLoaded(htmlFile)
                        }
                    } else {
                        this.launch(Dispatchers.Main) {
                            callback.onLoadFailed()
                        }
                    }
                }
            }
        }
    }
}
