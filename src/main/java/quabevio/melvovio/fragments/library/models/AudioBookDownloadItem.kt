/*
 * Models one downloadable audio unit of a product, either a Bible book or a plain track, with
 * Compose MutableState fields for download progress and flags. The companion factory branches on
 * the product's Bible flag. Bible products yield one item per book, taken in sort-index order,
 * with sizes from BibleVerseStore and status from ProductDownloadStatus. Other products yield one
 * item per track entry. In both cases, index is the item's position in the returned list.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil
import unnamed.BibleVerseStore
import unnamed.CompositeHandler
import unnamed.ProductModel
import unnamed.TracksTable
import unnamed.VerseLocationBase

/**
 * bookOrTrack holds the book number when isBible is true and the track object id otherwise. size
 * and currentSize are file-size values converted to Float.
 */
data class AudioBookDownloadItem(
    val productId: Long,
    val bookOrTrack: Long,
    val index: Int,
    val isBible: Boolean,
    val name: String,
    val size: Float,
    val currentSize: MutableState<Float>,
    val downloading: MutableState<Boolean>,
    val downloaded: MutableState<Boolean>,
    val canceled: MutableState<Boolean>
) {
    companion object {
        /**
         * The argument is cast to ProductModel, so any other CompositeHandler implementation throws
         * ClassCastException here.
         */
        fun createAudioItemsFromIAudioBook(audioBook: CompositeHandler): List<AudioBookDownloadItem> {
            val product = audioBook as ProductModel
            val productId = product.GetProductId()
            val audioItems = mutableListOf<AudioBookDownloadItem>()
            if (product.hasBibleFlag()) {
                val bible = BibleVerseStore(product)
                val books = bible.bookSortIndexes()
                // Each status entry pairs a downloaded flag (first) with a current size (second),
                // looked up by book number.
                val status = ProductDownloadStatus(productId)
                // Iterating by position makes i both the list index and the key into books.values
                // at that sort position.
                for (i in 0 until books.size) {
                    // Book numbers are stored as longs but handled as ints
                    val book = books.values[i].toInt()
                    audioItems.add(
                        AudioBookDownloadItem(
                            productId = productId,
                            bookOrTrack = book.toLong(),
                            index = i,
                            isBible = true,
                            name = VerseLocationBase.getBookName(book)!!,
                            size = bible.totalFileSize(book).toFloat(),
                            currentSize = mutableStateOf(status[book.toLong()].second.toFloat()),
                            downloading = mutableStateOf(false),
                            downloaded = mutableStateOf(status[book.toLong()].first!!),
                            canceled = mutableStateOf(false)
                        )
                    )
                }
            } else {
                val tracks = product.tracks
                for (i in 0 until tracks.length) {
                    // Any element that is not a TracksTable throws ClassCastException here.
                    val track = tracks.elements[i] as TracksTable
                    audioItems.add(
                        AudioBookDownloadItem(
                            productId = productId,
                            bookOrTrack = track.GetObjectId(),
                            index = i,
                            isBible = false,
                            name = track.GetString("Title")!!,
                            size = track.GetInt64("FileSize").toFloat(),
                            currentSize = mutableStateOf(track.GetInt64("FileSize").toFloat()),
                            downloading = mutableStateOf(false),
                            downloaded = mutableStateOf(
                                TrackDownloadStatusUtil(
                                    productId.toString(),
                                    track.GetString("Location")
                                ).valid()
                            ),
                            canceled = mutableStateOf(false)
                        )
                    )
                }
            }

            // The list is empty when the product has no books or no tracks.
            return audioItems
        }
    }
}
