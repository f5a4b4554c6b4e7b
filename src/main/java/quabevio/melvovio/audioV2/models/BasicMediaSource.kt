/*
 * Builds ExoPlayer media sources from a raw resource or a URI, and attaches an optional
 * IMediaItemTag as the MediaItem's tag so it can be read back later. The resource path turns the
 * id into a raw-resource URI and hands off to the URI path, which builds the source with a
 * DefaultMediaSourceFactory.
 */
package quabevio.melvovio.audioV2.models

import android.content.Context
import android.net.Uri
import androidx.annotation.RawRes
import quabevio.melvovio.audioV2.interfaces.IMediaItemTag
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource

class BasicMediaSource {
    companion object {
        fun createFromResource(context: Context, @RawRes resource: Int, callback: IMediaItemTag? = null): MediaSource? {
            val uri = RawResourceDataSource.buildRawResourceUri(resource) // res -> uri
            return createFromUri(context, uri, callback)
        }

        /**
         * Clipping is left unset, so the whole media plays; a null callback leaves the item
         * untagged.
         */
        fun createFromUri(context: Context, uri: Uri, callback: IMediaItemTag? = null): MediaSource? {
            // 1. Create a mediaItem for the resource
            val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setTag(callback)
                .setClippingConfiguration(MediaItem.ClippingConfiguration.UNSET)
                .build()

            // 2. Build a media source
            val mediaFactory = DefaultMediaSourceFactory(context)

            // 3. return the mediaSource
            return mediaFactory.createMediaSource(mediaItem)
        }
    }
}
