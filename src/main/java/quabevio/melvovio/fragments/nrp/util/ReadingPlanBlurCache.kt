package quabevio.melvovio.fragments.nrp.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache
import androidx.annotation.WorkerThread
import quabevio.melvovio.util.BlurUtils
import coil.ImageLoader

import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReadingPlanBlurCache {
    companion object {
        // A small cache of loaded and blurred bitmaps, keyed by image URL. Loading and blurring can take a
        // relatively long time, so keeping a few results around makes them more likely to be ready when needed.
        private val cache: LruCache<String, Bitmap> by lazy { LruCache<String, Bitmap>(6) }

        // Don't call this on the main thread.
        @WorkerThread
        suspend fun getBlurredImage(context: Context, url: String): Bitmap? {
            // Check if we have the blurred image for this URL
            cache.get(url)?.let {
                return it
            }
            // Otherwise, download it from the URL and return the blurred version.
            val imageLoader: ImageLoader = ImageLoader(context)
            val request: ImageRequest = ImageRequest.Builder(context)
                .data(url)
                .allowHardware(false)
                .build()
            val result = imageLoader.execute(request)
            // Any failed load or non-bitmap drawable yields null rather than an error.
            if (result is SuccessResult && result.drawable is BitmapDrawable) {
                // Copied as a mutable ARGB_8888 bitmap so the blur works on its own writable copy
                // rather than the loader's bitmap.
                val bitmap = (result.drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, true)
                val blurred = BlurUtils.getBlurredBitmap5x(context, bitmap)
                // A failed blur is returned as null and never cached, so the next call for this
                // URL retries the download.
                blurred?.let {
                    cache.put(url, it)
                }
                return blurred
            } else {
                return null
            }
        }
        fun getBlurredImageAsync(context: Context, url: String, listener: ImageListener) {
            // An empty URL reports null at once without starting a load.
            if (url.isEmpty()) {
                listener.onLoadFinished(null)
                return
            }
            MainScope().launch(Dispatchers.IO) {
                val blurred = getBlurredImage(context, url)
                // The listener always runs on the main thread, even when the result is null.
                withContext(Dispatchers.Main) {
                    listener.onLoadFinished(blurred)
                }
            }
        }
        /**
         * Replaces any cached entry for this URL; later calls return this bitmap without
         * downloading.
         */
        fun setBlurredImage(url: String, blurred: Bitmap) {
            cache.put(url, blurred)
        }
    }
}
