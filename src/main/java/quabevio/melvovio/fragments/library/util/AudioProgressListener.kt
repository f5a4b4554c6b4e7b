/*
 * Forwards audio download events from the EventBusAudio default bus to a Callback, choosing the
 * callback from the event type. Events arrive only between register and unregister. Product events
 * become failure, progress, completion or cancellation calls, and per-book events become a size
 * plus two derived flags.
 */
package quabevio.melvovio.fragments.library.util

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.AudioPubDownloadStatusEvent
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent
import quabevio.melvovio.audio.events.EventBusAudio
import org.greenrobot.eventbus.Subscribe

class AudioProgressListener(val callback: Callback) {

    @Subscribe
    fun onEvent(ev: AudioPubDownloadStatusEvent) {
        callback.updateDownloadProgress(ev.product, ev.percent, ev.isCanceled)
    }

    @Subscribe
    fun onEvent(ev: ProductDownloadStatusEvent) {
        // An event that is neither successful nor canceled counts as a failure. When both flags
        // are set, the success branch runs and canceled is passed on as true.
        if (!ev.isSuccess && !ev.isCanceled) {
            callback.audioDownloadFailed(ev.product)
        } else {
            // Normal path
            if (ev.isSuccess) {
                callback.updateDownloadProgress(ev.product, ev.percentDownloaded, ev.isCanceled)
                // Finished fires only at exactly 100, so a successful event at 60 gives a progress
                // update alone.
                if (ev.percentDownloaded == 100) {
                    callback.audioDownloadFinished(ev.product)
                }
            } else if (ev.isCanceled) {
                callback.audioDownloadCancelled(ev.product)
            }
        }
    }

    @Subscribe
    fun onEvent(ev: BookDownloadStatusEvent) {
        // A canceled item reports false for both downloaded and downloading, and so does a
        // finished item that failed.
        callback.audioBookDownloadItemStatusUpdate(
            ev.product, ev.index,
            ev.downloaded.toFloat(),
            ev.isFinished && !ev.isCanceled && ev.isSuccess,
            !ev.isFinished && !ev.isCanceled
        )
    }

    fun register() {
        EventBusAudio.getDefault().register(this)
    }

    fun unregister() {
        EventBusAudio.getDefault().unregister(this)
    }

    interface Callback {
        fun updateDownloadProgress(productId: Long, percentProgress: Int, isCanceled: Boolean)

        /** Product totally complete */
        fun audioDownloadFinished(productId: Long)

        fun audioDownloadCancelled(productId: Long)

        fun audioDownloadFailed(productId: Long)

        fun audioBookDownloadItemStatusUpdate(
            productId: Long, bookIndex: Int,
            currentSize: Float,
            downloaded: Boolean,
            downloading: Boolean
        )
    }
}
