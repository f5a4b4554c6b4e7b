/*
 * Gathers audio helpers around a cache of opened audio books keyed by product id. GetAudioBook
 * fills that cache lazily under one lock, and the annotation and title helpers read through it.
 * The Bible verse lookup and the hidden-product check open preview files directly instead.
 * Annotation creation saves the note and logs an analytics event only when the track title
 * resolves. Download completeness is checked track by track, and playback errors appear in a
 * snackbar whose text depends on Wi-Fi state.
 */
package quabevio.melvovio.audio.util

import android.view.View
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.nrp.ReadingPlanSnackBar
import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.device.otDevice
import unnamed.AnnotationManager
import unnamed.BibleVerseStore
import unnamed.CachedTableRecord
import unnamed.CompositeHandler
import unnamed.ElementList
import unnamed.LibraryProduct
import unnamed.AudioLocation
import unnamed.ProductModel
import unnamed.TimedPosition
import unnamed.TracksTable
import unnamed.ReadingLocation
import unnamed.OtString

object AudioUtil {
    /**
     * Opened audio books by product id; every access here is synchronized on lock, and only
     * ClearCachedIAudioBooks empties it.
     */
    private val lookup = hashMapOf<Long, CompositeHandler>()
    private val lock = Object()
    /**
     * Read once, when the object is first initialized.
     */
    val USER_AGENT: String = System.getProperty("http.agent")

    /**
     * True only when the product's preview file opens, getSelfIfValid returns non-null, and the
     * user has not hidden the product.
     */
    private fun hasBibleAudioLocation(product: LibraryProduct): Boolean {
        val audioBook = otLibrary.getInstance().openPreviewFile(product.GetObjectId())
        return audioBook?.getSelfIfValid() != null && !product.isUserHidden
    }

    fun ClearCachedIAudioBooks() {
        synchronized(lock) {
            lookup.clear()
        }
    }

    /**
     * Returns the cached book, or opens and caches it; a failed open returns null and is not
     * cached, so the next call for that id tries again.
     */
    fun GetAudioBook(productId: Long): CompositeHandler? {
        var audioBook: CompositeHandler? = null
        synchronized(lock) {
            audioBook = if (lookup.containsKey(productId)) {
                lookup[productId]
            } else {
                val loaded = otLibrary.getInstance().openPreviewFile(productId)
                if (loaded != null)
                    lookup[productId] = loaded
                loaded
            }
        }
        return audioBook
    }

    /**
     * Returns null for null inputs; otherwise scans audio products in the library's sorted order
     * and returns the first verse entity for vLoc from any audio book whose text product ids
     * include productId.
     */
    fun audioLocationForBibleProductIdLocation(productId: Long?, vLoc: otVerseLocation?): AudioLocation? {
        if (productId == null || vLoc == null)
            return null
        val library = otLibrary.getInstance()
        val audioProducts = ElementList()

        // The first pass keeps only non-null products that pass hasBibleAudioLocation.
        for (product in library.getSortedDocuments().items as ArrayList<LibraryProduct?>) {
            if (product == null || !hasBibleAudioLocation(product))
                continue
            audioProducts.add(product)
        }

        // Each kept product is opened again without the cache; a matching book whose verse store
        // lacks vLoc does not end the search, so later products still get a chance.
        for (product in audioProducts.items as ArrayList<LibraryProduct>) {
            val audioBook = otLibrary.getInstance().openPreviewFile(product.GetObjectId())
            if (audioBook != null) {
                for (id in audioBook.getTextProductIds()) {
                    if (id == productId) {
                        val verseStore = audioBook.bibleVerseCache.get() as BibleVerseStore?
                        val audioLocation = verseStore?.verseEntityFor(vLoc)
                        if (audioLocation != null)
                            return audioLocation
                    }
                }
            }
        }
        return null
    }

    /**
     * The note is created before any other check, so a note comes back even when no track title is
     * found, and in that case it is neither saved nor logged.
     */
    fun createAudioAnnotation(location: ReadingLocation?, source: String?): CachedTableRecord? {
        if (location == null)
            return null
        val annotation = AnnotationManager.getInstance().createNote(location)
        // A non-null location must be an AudioLocation, or this cast throws ClassCastException.
        val audioLocation = location as AudioLocation
        val productId = audioLocation.productId
        val audioBook = GetAudioBook(productId)
        val track = (audioBook as ProductModel?)?.getTrack(audioLocation.locationId)
        val title = (track as TracksTable?)?.GetString("Title")
        if (title != null) {
            val stringAtColumnNamed = annotation.getStringAtColumnNamed("title")

            // The title is rewritten only when it is absent or when equalsWithCase reports a
            // difference.
            if (stringAtColumnNamed == null || !stringAtColumnNamed.equalsWithCase(title, true)) {
                annotation.putInt64AtColumnNamed("modified_date", otDevice.getInstance().getTotalStorage())
                annotation.putStringAtColumnNamed("title", OtString(title))
            }
            annotation.putInt64AtColumnNamed("modified_date", otDevice.getInstance().getTotalStorage())
            annotation.Save()

            // analytics
            val param = AnalyticsParam("product_id", productId)
            val isBible = audioBook != null && audioBook.hasBibleFlag()
            // A missing audio book is reported as audiobook, because isBible needs a non-null book
            // with the Bible flag.
            val productType = if (isBible) "bible" else "audiobook"
            val productTypeParam = AnalyticsParam("audio_product_type", productType)

            val source = AnalyticsParam("source", source)
            AnalyticsDelegate.logEvent("audio", "add_bookmark", param, productTypeParam, source)
        }
        return annotation
    }

    /**
     * Finds the track title from the annotation's product_id and the clip's location id; returns
     * null if either input, the timed location, the book or the track is missing.
     */
    fun getLocationTitle(annotation: CachedTableRecord?, clip: TimedPosition?): String? {
        if (annotation == null || clip == null)
            return null
        val audioLocation = clip.getTimedLocation()
        if (audioLocation != null) {
            val locationId = audioLocation.locationId
            val audioBook = GetAudioBook(annotation.getInt64AtColumnNamed("product_id"))
            val track = (audioBook as ProductModel?)?.getTrack(locationId)
            return (track as TracksTable?)?.GetString("Title")
        }
        return null
    }

    /**
     * Bible products always give false. Otherwise each track must be a TracksTable whose Location
     * passes TrackDownloadStatusUtil.valid(), and the loop stops at the first failure: tracks
     * [valid, invalid, valid] give false after two checks. An empty track list gives true.
     */
    fun isEbookAudioFullyDownloaded(audioBook: CompositeHandler): Boolean {
        var result = false

        // The argument must be a ProductModel, or this cast throws.
        val productModel = audioBook as ProductModel
        if (!productModel.hasBibleFlag()) {
            val productId: String = productModel.GetProductId().toString()
            val tracks = productModel.getTracks()
            var allValid = true
            for (i in 0 until tracks.length) {
                if (!allValid) {
                    break
                }
                val track = tracks.elements[i]
                if (track is TracksTable) {
                    val location = track.GetString("Location")
                    val tracksStatusUtil = TrackDownloadStatusUtil(productId, location)
                    allValid = tracksStatusUtil.valid()
                } else {
                    allValid = false
                }
            }
            result = allValid
        }
        return result
    }

    fun showProblemWithPlaybackToast(view: View) {
        val context = view.context
        val quabeVioApplication = QuabeVioApplication.getInstance()
        // With Wi-Fi connected the error is reported as unknown; without it, the internet message
        // is used.
        var string: String? = if (quabeVioApplication.wifiConnected()) {
            context.getString(R.string.audio_playback_error_unknown)
        } else {
            context.getString(R.string.audio_playback_error_internet)
        }

        val actionString = context.getString(R.string.ok)

        // Shown through ReadingPlanSnackBar with an OK action label.
        ReadingPlanSnackBar.show(view, string!!, actionString)
    }

}
