/*
 * Opens an encrypted image from a library document and shows it in a pushed controller with its
 * own toolbar. onViewCreated reads the product id, content path and an optional title from the
 * arguments. When the path maps to a content item, it records the image's width and height through
 * the subscription sync manager. It then decrypts the file at that path with the content's key,
 * decodes a Bitmap and pushes an ImageController for it, closing the file or stream in finally.
 */
package quabevio.melvovio.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import quabevio.melvovio.R

import core.otBook.library.drm.DRMManager
import core.otBook.library.otLibrary
import core.otFoundation.image.otImage

import unnamed.EncryptedInputStream
import unnamed.InputStreamAdapter
import unnamed.SeekableFile
import unnamed.SubscriptionSyncManager

class ImageFragment : NavigationFragment() {
    /**
     * Holds -1 until onViewCreated reads it from the arguments.
     */
    private var productId: Long = -1

    inner class ImageController(parent: NavigationFragment, title: String, bitmap: Bitmap) : Controller<View, View>(
        parent,
        R.layout.nux_toolbar_imageview,
        R.layout.rc_image_viewer
    ) {
        init {
            (contentView.findViewById<View>(R.id.imageView) as ImageView).setImageBitmap(bitmap)
            val header = headerView
            (header.findViewById<View>(R.id.menu_icon) as ImageView).visibility = View.INVISIBLE
            val titleView: View? = header.findViewById(R.id.title)
            // The title and back views may be absent from the header layout; each is set up only
            // when found.
            if (titleView is TextView) {
                (titleView as TextView).text = title
            }
            val backBtn: FrameLayout? = header.findViewById(R.id.back)
            if (backBtn != null) {
                backBtn.setOnClickListener { _parent.onBackPressed() }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // Throws if the fragment has no arguments; a missing "ProductID" key reads as 0.
        productId = args!!.getLong("ProductID")
        val library = otLibrary.getInstance()
        val document = library.getDocument(productId)
        if (document != null) {
            var file: SeekableFile? = null
            var stream: EncryptedInputStream? = null
            try {
                val href = args.getString("Href")
                var title = args.getString("Title")
                if (title == null) title = context?.getString(R.string.image_viewer) ?: ""
                val c = document.content
                // A null at any step skips only the usage recording; the image is still shown
                // below.
                val identifier =
                    c?.content?.findItemByPath(href)?.GetIdentifier()
                if (identifier != null) {
                    val manager = SubscriptionSyncManager.getInstance()
                    val productId = productId
                    val info = manager.library.getDocumentInfo(productId)
                    val imageFile: SeekableFile? =
                        if (info != null) {
                            val content = info.content
                            val contentItem = content?.getItem(identifier)
                            if (contentItem != null) {
                                info.openComponentFile(contentItem)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    val drmManager = DRMManager.getInstance()
                    val drmKey = drmManager.loadContent(productId)
                    val image = if (imageFile == null) null else otImage.ImageFromEncryption(imageFile, drmKey)
                    val width: Long
                    val height: Long
                    // If the component file or image cannot be obtained, usage is still saved as 0
                    // by 0.
                    if (image == null) {
                        height = 0
                        width = height
                    } else {
                        width = image.GetWidth().toLong()
                        height = image.GetHeight().toLong()
                    }
                    manager.saveImageUsage(productId, width, height, identifier)
                }
                // Early returns still run the finally block, closing whatever was opened so far.
                val content = document.content ?: return
                file = content.source.OpenFile(href)
                file ?: return
                val key = content.drmKey
                stream = EncryptedInputStream(file, key)
                val adapter = InputStreamAdapter(stream)
                // Throws if the decrypted bytes do not decode to an image.
                val bitmap = BitmapFactory.decodeStream(adapter)!!
                pushController(ImageController(this, title, bitmap))
            } finally {
                // The file is closed directly only when no stream was built on it.
                if (stream != null) stream.Close() else file?.Close()
            }
        }
    }
}
