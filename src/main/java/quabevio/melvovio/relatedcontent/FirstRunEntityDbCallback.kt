package quabevio.melvovio.relatedcontent

import android.content.Context

import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil

import core.otBook.library.otLibrary

import java.lang.ref.WeakReference

import unnamed.StoreManager

/**
 * Every method except onDataConnection is a no-op, so subclasses override them to add any UI.
 */
open class FirstRunEntityDbCallback(val contextRef: WeakReference<Context>) :
    EntityDbDownloadCallback {
    override fun onDownloading() {
        // Feel free to do nothing here or override and add UI behavior
    }

    override fun onAlreadyDownloaded() {
        // Feel free to do nothing here or override and add UI behavior
    }

    override fun onNoConnection() {
        // Feel free to do nothing here or override and add UI behavior
    }

    /**
     * This does nothing once the context is gone, so no dialog and no validation happen then.
     */
    override fun onDataConnection(toDownload: List<Long>) {
        val context = contextRef.get() ?: return
        if (FirstRunUtil.canUseMobileData(context)) {
            for (productId in toDownload) {
                val otBook = otLibrary.getInstance().getDocument(productId)
                // Documents of type 2 go through validation with a null argument and an empty
                // completion; any other document, including one missing from the library, is
                // validated by id.
                if (otBook != null && otBook.getDocumentType() == 2) {
                    StoreManager.getInstance().requestProductValidation(
                        productId,
                        null
                    ) { acknowledgeDataConnection(it as Boolean?) }
                } else {
                    StoreManager.getInstance().requestProductValidationForId(productId)
                }
            }
        } else {
            DownloadEntityDBDialog.showDataDownloadDialog(
                context,
                toDownload
            )
        }
    }

    companion object {
        /** The validation answer needs no handling here: the download follows from the validation. */
        @JvmStatic
        fun acknowledgeDataConnection(success: Boolean?) {}
    }
}
