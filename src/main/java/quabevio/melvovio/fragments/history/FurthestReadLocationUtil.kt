package quabevio.melvovio.fragments.history

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import core.otBook.library.otLibrary
import core.otReader.webTextView.otWebTextViewManager
import quabevio.melvovio.R
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import unnamed.CancelListener
import unnamed.CaseRunnable
import unnamed.DialogClickHandler
import unnamed.ItemList
import unnamed.OtString
import unnamed.RecentTextLocation
import unnamed.ReadingLocation

/**
 * Offers to continue reading at a location read further on another device (a synced recent
 * location of the same product): checked when the main activity resumes, unless the prompt is off
 * (setting 1316). A location the user declines is marked ignored and not offered again.
 */
object FurthestReadLocationUtil : DefaultLifecycleObserver {

    /** The product shown in the main window when last looked at. */
    @JvmStatic
    var lastOpenedProductId: Long = 0

    private var mOwner: LifecycleOwner? = null
    private var mDialog: AlertDialog? = null
    private val mHandler = createMainHandler()
    private val mUpdate = CaseRunnable(2)

    override fun onResume(owner: LifecycleOwner) {
        mOwner = owner
        // The main window opens its document first, so the check waits a moment.
        mHandler.postDelayed(mUpdate, 1000L)
    }

    override fun onPause(owner: LifecycleOwner) {
        mHandler.removeCallbacks(mUpdate)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mOwner = null
        mDialog?.dismiss()
        mDialog = null
    }

    /** Takes the product of the main window and checks it for a further location. */
    @JvmStatic
    fun updateFurthestReadLocation() {
        val productId = otWebTextViewManager.Instance().GetWebTextViewForID(1)?.GetProductId() ?: 0L
        if (productId > 0) {
            lastOpenedProductId = productId
        }
        val owner = mOwner ?: return
        if (mDialog == null) {
            checkFurthestLocation(owner.lifecycleScope)
        }
    }

    /**
     * The newest recent location of the product saved by another device, when it lies past this
     * device's own and the user has not declined it; null otherwise.
     */
    @JvmStatic
    fun getFurtherLocation(productId: Long): RecentTextLocation? {
        if (productId <= 0) return null
        val library = otLibrary.getInstance() ?: return null
        val product = library.getDocument(productId) ?: return null
        val context = library.GetManagedDataContext() ?: return null
        val own = RecentTextLocation.findForObject(product)

        val args = ItemList.fromId(productId)
        args.addId(own?.GetObjectId() ?: 0L)
        val query = String.format(
            "SELECT rowid FROM %1\$s WHERE product_id = ? AND rowid <> ? ORDER BY rowid DESC LIMIT 1",
            RecentTextLocation.TableName().value
        )
        var otherId = 0L
        val reader = context.database.executeQuery(OtString(query), args)
        try {
            if (reader != null && reader.hasRow()) {
                otherId = reader.readLong(0)
            }
        } finally {
            reader?.Dispose()
        }
        if (otherId == 0L) return null

        val other = RecentTextLocation(otherId, library)
        if (other.isIgnored) return null
        val otherLocation = other.GetLocation() ?: return null
        val ownLocation = own?.GetLocation() ?: return other
        return if (isFurther(otherLocation, ownLocation)) other else null
    }

    /** Compares by verse where both have one, else by block and word. */
    @JvmStatic
    fun isFurther(location: ReadingLocation, than: ReadingLocation): Boolean {
        val v1 = location.verseLocation
        val v2 = than.verseLocation
        if (v1 != null && v2 != null) {
            if (v1.book != v2.book) return v1.book > v2.book
            if (v1.chapter != v2.chapter) return v1.chapter > v2.chapter
            return v1.verse > v2.verse
        }
        val w1 = location.wordLocation ?: return false
        val w2 = than.wordLocation ?: return true
        if (w1.objectId != w2.objectId) return w1.objectId > w2.objectId
        return w1.offset > w2.offset
    }

    @JvmStatic
    fun showFurthestLocationDialog(activity: Activity, furthestLocation: RecentTextLocation) {
        if (mDialog != null || activity.isFinishing) return
        val location = furthestLocation.GetLocation() ?: return
        val product = otLibrary.getInstance().getDocument(location.productId)
        val verse = location.verseLocation
        val place = verse?.toDisplayString(false)?.text ?: product?.GetTitle() ?: ""

        val dialog = AlertDialog.Builder(activity)
            .setTitle(product?.GetTitle())
            .setMessage("${activity.getString(R.string.last_read_colon)} $place")
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.setOnCancelListener(CancelListener())
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(DialogClickHandler(dialog, furthestLocation, 0))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(DialogClickHandler(dialog, furthestLocation, 1))
        mDialog = dialog
    }

    /** Continue: opens the location in the main window. */
    @JvmStatic
    fun handlePrimaryClick(dialog: AlertDialog, readLocation: RecentTextLocation, view: View?) {
        val location = readLocation.GetLocation()
        if (location != null) {
            BibleWebViewRepo.openDocumentInMainWebView(otLibrary.getInstance().getDocument(location.productId), location)
        }
        dialog.dismiss()
        mDialog = null
    }

    /** Declined: the location is not offered again. */
    @JvmStatic
    fun handleSecondaryClick(dialog: AlertDialog, readLocation: RecentTextLocation, view: View?) {
        readLocation.markIgnored()
        dialog.dismiss()
        mDialog = null
    }

    @JvmStatic
    fun onDialogCancelled(dialog: DialogInterface?) {
        mDialog = null
    }
}
