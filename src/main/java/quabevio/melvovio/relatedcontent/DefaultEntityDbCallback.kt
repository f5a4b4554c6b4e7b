/*
 * Reacts to the outcome of an entity database download check in one of three ways: running a given
 * task, starting downloads or showing a dialog. The context is held weakly, so any step that needs
 * it does nothing once the context is gone. The companion handlers only dismiss the dialog whose
 * OK button was pressed.
 */
package quabevio.melvovio.relatedcontent

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import quabevio.melvovio.R
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil

import java.lang.ref.WeakReference

import unnamed.DownloadManager2

class DefaultEntityDbCallback(
    private val contextRef: WeakReference<Context>,
    private val alreadyDownloadedRunnable: Runnable
) : EntityDbDownloadCallback {
    companion object {
    @JvmStatic
    fun onNoConnection(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    @JvmStatic
    fun onDownloading(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
    }

    /**
     * Runs the task on the calling thread, with no context check, so it still runs after the
     * context is collected.
     */
    override fun onAlreadyDownloaded() {
        alreadyDownloadedRunnable.run()
    }

    override fun onDataConnection(toDownload: List<Long>) {
        // If the context is gone, this returns with no downloads and no dialog.
        val context = contextRef.get() ?: return
        // When mobile data may be used, each id in the list starts a download right away.
        // Otherwise the same ids go to the dialog, which asks the user first.
        if (FirstRunUtil.canUseMobileData(context)) {
            for (id in toDownload) {
                DownloadManager2.getInstance().downloadProduct(id, false)
            }
        } else {
            DownloadEntityDBDialog.showDataDownloadDialog(
                context,
                toDownload
            )
        }
    }

    override fun onDownloading() {
        val context = contextRef.get() ?: return
        AlertDialog.Builder(context)
            .setTitle("Downloading Feature")
            .setMessage("You will be able to use Lookup once the entity database download finishes.")
            .setPositiveButton(
                R.string.ok
            ) { dialogInterface, i -> onDownloading(dialogInterface, i) }
            .show()
    }

    override fun onNoConnection() {
        val context = contextRef.get() ?: return
        AlertDialog.Builder(context)
            .setTitle("No Network Connection")
            .setMessage("To use advanced features you must download our entity database over an internet connection.")
            .setPositiveButton(
                R.string.ok
            ) { dialogInterface, i -> onNoConnection(dialogInterface, i) }
            .show()
    }
}
