/*
 * Answers library questions for the UI by delegating to the core library, the download manager,
 * audio and subscription helpers, filter models, storage repositories and the reader's web view
 * data, and keeps no state of its own. Products split into audio (document type 2, as isAudio
 * defines it) and everything else. That split chooses the path taken in isBible, isDownloaded,
 * isCurrentlyOpen and completion progress. Completion progress is the one computed value: a
 * percentage built from word counts in the product's index database, or from track lengths in the
 * audio preview file.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import androidx.annotation.WorkerThread
import quabevio.melvovio.R
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.fragments.library.models.AllLibraryStorageData
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.RawLibraryOffloadStorageData
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUtil

import core.otBook.library.otLibrary
import core.otFoundation.logging.otLogger

import unnamed.ObjectArray
import unnamed.ProductModel
import unnamed.DownloadManager2
import unnamed.LibraryProduct
import unnamed.PlaybackPosition
import unnamed.ProductIdReader
import unnamed.ScaledValue
import unnamed.RecentTextLocation
import unnamed.SpineItem
import unnamed.SqlRowFactory
import unnamed.SqliteDataContext

/**
 * A convenience class for clients of this module
 */
object LibraryRepo {

    fun isBible(document: LibraryProduct): Boolean {
        // An audio product counts as a Bible only when its audio book can be found, reports
        // itself valid and carries the Bible flag. Other products use their own flag.
        return if (isAudio(document.documentType)) {
            (AudioUtil.GetAudioBook(document.GetObjectId()) as ProductModel?)?.let {
                // A missing audio book leaves the let result null, and the == true comparison
                // turns that into false.
                it.selfIfValid != null && it.hasBibleFlag()
            } == true
        } else {
            document.isBible
        }
    }

    /**
     * Type 2 is the only value treated as audio, so every other type, including unknown ones,
     * takes the non-audio paths.
     */
    fun isAudio(otDocumentType: Int): Boolean {
        return otDocumentType == 2
    }

    @WorkerThread
    fun getAllFilters(context: Context): List<LibraryFilter> {
        return LibraryFilter.allFilters(context)
    }

    @WorkerThread
    fun getAllSplitFilters(context: Context): List<LibraryFilter> {
        return LibraryFilter.allSplitFilters(context)
    }

    /**
     * Falls back to the all-books filter when withFilterType returns null, so callers always get a
     * filter back.
     */
    @WorkerThread
    fun getFilterByFilterType(
        context: Context,
        filterType: LibraryFilterType,
        objectId: Long
    ): LibraryFilter {
        return LibraryFilter.withFilterType(
            context,
            filterType,
            objectId
        ) ?: LibraryFilter.withAllBooks(context)
    }

    /**
     * Only keys 0, 1 and 3 are present, so callers must not treat keys as list positions. The
     * LinkedHashMap keeps them in this insertion order.
     */
    @WorkerThread
    fun getAllSortsAsMap(context: Context): LinkedHashMap<Int, String> {
        val linkedHashMap = LinkedHashMap<Int, String>()
        linkedHashMap[0] = context.getString(R.string.title)
        linkedHashMap[1] = context.getString(R.string.library_author)
        linkedHashMap[3] = context.getString(R.string.recent)
        return linkedHashMap
    }

    @WorkerThread
    fun fetchFilteredDocuments(
        filter: LibraryFilter,
        sort: Int
    ): Iterable<LibraryProduct> {

        return filter.fetchDocuments(sort)
    }

    /**
     * calls the core library to clear its caches
     */
    @WorkerThread
    fun clearCoreLibraryCache() {
        otLibrary.getInstance().clearCaches()
    }

    /**
     * gets list of all installed product ids
     */
    @WorkerThread
    fun fetchAllInstalledProductIds(): List<Long> {
        return otLibrary.getInstance().getDownloadedProductIds().toList() as List<Long>
    }

    /**
     * Returns true for every state except 1, 8 and 9, so any state not listed here, including
     * unknown ones, reads as downloading.
     */
    @WorkerThread
    fun isDownloading(productId: Long): Boolean {
        val downloadState = DownloadManager2.getInstance().getDownloadState(productId)
        return !(downloadState == 1 ||
                downloadState == 8 ||
                downloadState == 9)
    }

    /**
     * Audio products with the Bible flag count as downloaded without asking
     * AudioUtil.isEbookAudioFullyDownloaded. A missing audio book gives false. The returns inside
     * let leave this method directly.
     */
    @WorkerThread
    fun isDownloaded(document: LibraryProduct): Boolean {
        if (isAudio(document.documentType)) {
            val audioProduct = AudioUtil.GetAudioBook(document.GetObjectId())
            return audioProduct?.let {
                return if ((it as ProductModel).hasBibleFlag()) {
                    true
                } else {
                    AudioUtil.isEbookAudioFullyDownloaded(it)
                }
            } ?: false
        } else {
            return document.isAvailable
        }
    }

    /**
     * Expiry is checked first, so a product that would pass both checks reports Expired.
     */
    @WorkerThread
    fun fetchSubscriptionState(doc: LibraryProduct): ExpirationStateEnum2 {
        return if (SubscriptionUtil.isSubscriptionExpired(doc)) {
            ExpirationStateEnum2.Expired
        } else if (SubscriptionUtil.isNearlyExpired(doc.GetObjectId())) {
            ExpirationStateEnum2.NearlyExpired
        } else {
            ExpirationStateEnum2.None
        }
    }

    /**
     * Returns a percentage, or null when no progress applies. Type 1 uses word counts from the
     * product's index database, type 2 uses track lengths from the audio preview file, and any
     * other type gives null.
     */
    fun getCompletionProgressForDocument(document: LibraryProduct): Double? {
        if (document.documentType == 1) {
            val recent = RecentTextLocation.findForObject(document)
            val location = recent?.GetLocation()
            val product = document.content

            return if (!ScaledValue.isGeneralBook(document.GetObjectId()) || product == null || product.hasCategory("commentary")) {
                null // Commentaries don't register completion progress
            } else {
                val wordLocation = location?.wordLocation
                val documentIndex = product.documentIndex
                if (wordLocation == null || documentIndex == null) {
                    null // User hasn't opened this book, or it has no index
                } else {
                    // Total words in the book, summed from word_count over every row of blocks.
                    val wordCount =
                        (documentIndex.database as SqliteDataContext).Query(
                            String.format("SUM(%1\$s)", "word_count"),
                            "blocks",
                            SqliteDataContext.ScalarInt64
                        ) as Long

                    // Stays -1 unless the saved location belongs to this index's product and its
                    // block is found. Only the missing-block case logs a warning.
                    var computedPartialWordCount: Long = -1
                    if (wordLocation.productId == ProductIdReader.getProductId(documentIndex.database)) {
                        val firstBlock = documentIndex.getBlock(wordLocation.objectId)
                        if (firstBlock == null)
                            otLogger.Instance().LogWarning(
                                String.format(
                                    "Failed to get block element for ID %d in product %d",
                                    wordLocation.objectId, wordLocation.productId
                                )
                            )
                        else {
                            // Sums words from the saved block onward, limited to blocks whose
                            // spine item has the same value as the saved block's spine item in the
                            // column named by SpineItem.getDefaultName(). The saved block counts
                            // only word_count minus the word offset. Example: blocks 5 (120 words)
                            // and 6 (80 words) sharing that value, with offset 20 in block 5, give
                            // 100 + 80 = 180.
                            computedPartialWordCount =
                                (documentIndex.database as SqliteDataContext).Query(String.format(
                                    "        SELECT SUM(CASE %1\$s.%3\$s WHEN %6\$d THEN word_count-%7\$d ELSE word_count END) " +
                                            "        FROM %1\$s,%2\$s ON %2\$s.%3\$s = %4\$s " +
                                            "        WHERE %1\$s.%3\$s >= %6\$d " +
                                            "          AND %5\$s = (SELECT %5\$s FROM %2\$s,%1\$s ON %2\$s.%3\$s=%4\$s AND %1\$s.%3\$s=%6\$d) " +
                                            "    ",
                                    "blocks",
                                    "spine_items",
                                    "rowid",
                                    "spine_item_id",
                                    SpineItem.getDefaultName(),
                                    wordLocation.objectId,
                                    wordLocation.offset
                                ), SqlRowFactory(9)
                                ) as Long
                        }
                    }

                    // Example: 1000 words in total and 180 counted from the saved position give
                    // 820, which the next step turns into 82.0.
                    val remainingWordCount = wordCount - computedPartialWordCount

                    // An index with zero words reports 0.0 instead of dividing by zero.
                    if (wordCount != 0L) {
                        (remainingWordCount.toDouble() / wordCount.toDouble()) * 100
                    } else {
                        0.0
                    }
                }
            }
        } else if (document.documentType == 2) {
            // With no saved playback position, or no preview file to read track lengths from,
            // there is no progress to report.
            val trackLocation = PlaybackPosition.load(document.GetObjectId()) ?: return null
            val audioBook = otLibrary.getInstance().openPreviewFile(document.GetObjectId()) ?: return null

            val selectFormat = String.format("SUM(%1\$s)", "Length")
            val args = arrayOf<Any?>(trackLocation.track)
            // Sums Length over every track whose id is below the current track, then adds the
            // offset into the current track. Example: tracks 1 and 2 of 60000 and 90000 with
            // offset 30000 into track 3 give 180000. Over a duration of 600000 that is 30.0.
            val totalMs = (audioBook.Query(
                                selectFormat,
                                "Tracks",
                                "id < ?", ObjectArray(Any::class.java, *args),
                                SqliteDataContext.ScalarInt64
                            ) as Long) + trackLocation.timeOffset

            val totalAudioMs = audioBook.duration.value as Long
            // A zero duration reports 0.0 instead of dividing by zero.
            if (totalAudioMs != 0L) {
                return (totalMs.toDouble() / totalAudioMs.toDouble())*100
            }
            return 0.0
        }
        return null
    }

    @WorkerThread
    fun fetchLibraryStorageData(context: Context): AllLibraryStorageData {
        return LibraryStorageRepo.getAllStorageData(context)
    }

    @WorkerThread
    fun fetchRawLibraryOffloadStorageData(context: Context): RawLibraryOffloadStorageData {
        return LibraryOffloadStorageRepo.getOffloadStorageData(context)
    }

    fun currentlyOpenedAudio(): LibraryProduct? {
        return LibraryProduct.get(LastAudioProduct.getInstance().product)
    }

    /**
     * Returns null when the window has no web view data, or when any link in the chain down to the
     * document is null.
     */
    fun currentlyOpenedDocument(textEngineId: Int): LibraryProduct? {
        return BibleWebViewRepo.getWebViewDataForWindowId(textEngineId)?.value
            ?.verseLocationWebViewData?.doc
    }

    /**
     * determine if [document] or its parent bookset is open in reader 1 or 2,
     * or, for audio, if it is the currently opened audio
     */
    fun isCurrentlyOpen(document: LibraryProduct?): Boolean {
        if (document == null) {
            return false
        }
        // All three lookups run whatever the document type is, though only the audio result or the
        // two reader results are used below.
        val openedDoc1 = currentlyOpenedDocument(1)
        val openedDoc2 = currentlyOpenedDocument(2)
        val openedAudio = currentlyOpenedAudio()
        return if (isAudio(document.documentType)) {
            openedAudio?.GetObjectId() == document.GetObjectId()
        } else {
            // if reader 1 or 2 has the product or parent bookset open
            var docId = document.GetObjectId()
            // Bookset kinds 1 and 2 are matched by their parent_bookset_id, so a reader showing
            // the parent bookset counts as showing this product.
            if (document.bookSetKind == 2 ||
                document.bookSetKind == 1) {
                docId = document.getInt64AtColumnNamed("parent_bookset_id")
            }
            val bibleOpenInReader1 = openedDoc1?.GetObjectId() == docId
            val bibleOpenInReader2 = openedDoc2?.GetObjectId() == docId
            bibleOpenInReader1 || bibleOpenInReader2
        }
    }
}
