/*
 * Builds ExoPlayer DASH media sources for audiobook tracks and clips, fetching the manifest
 * through a cache and, for protected streams, obtaining an offline Widevine license.
 * createFromAudioBook and createFromClip each build a MediaItem with title, cover and extras and
 * pass it to baseCreate; the clip path then wraps the result in a ClippingMediaSource. baseCreate
 * loads the manifest and, when the track's download status is not valid and the device is online,
 * saves the manifest to disk and calls createLicenseFile. createLicenseFile gets a license URL and
 * token from the API and downloads the license, switching to the L3-forced provider when needed
 * and recording that in SecurityLevelCache. The flag in SecurityLevelCache then picks the DRM
 * provider used at playback.
 */
package quabevio.melvovio.audioV2.models

import android.content.Context
import android.net.Uri
import android.os.Bundle

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.audio.dash.util.AudioCache
import quabevio.melvovio.audio.dash.util.DashDrmSessionManagerProvider
import quabevio.melvovio.audio.dash.util.DashManifestWrapper
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil
import quabevio.melvovio.audio.dash.util.license.LicenseUtil
import quabevio.melvovio.audio.dash.util.license.SecurityLevelCache
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audioV2.interfaces.IMediaItemTag
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DashUtil
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.ParsingLoadable
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Base64
import java.util.Locale

import org.json.JSONObject

import unnamed.ApiClient
import unnamed.CompositeHandler
import unnamed.ProductModel
import unnamed.ExcerptRange
import unnamed.AudioLocation
import unnamed.MelvoVioAuthHeaders
import unnamed.CancelToken
import unnamed.ResourceMarker
import unnamed.FormBodyBuilder
import unnamed.HttpMethod
import unnamed.ReadingLocation
import unnamed.MarkedRecord
import unnamed.TracksTable

class DrmMediaSource {

    companion object {
        // Widevine provider that forces the DRM security level to L3
        private val mediaCryptoProviderL3: ExoMediaDrm.Provider = ExoMediaDrm.Provider { uuid ->
            val exoMediaDrm = FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid)
            exoMediaDrm.setPropertyString("securityLevel", "L3")
            exoMediaDrm
        }

        /**
         * Returns null when the track is not cached and the device is offline, when a freshly
         * requested license is still invalid, or when anything in the outer try throws. Otherwise
         * it returns a DASH source: built from the in-memory manifest if the track is cached, or
         * else pointed at the stream URL.
         */
        fun baseCreate(
            context: Context,
            productIdString: String,
            track: MarkedRecord,
            baseMediaItem: MediaItem? = null,
        ) : DashMediaSource? {
            // The cast fails with ClassCastException if the record is not a TracksTable, and this
            // happens before the try below.
            val location = (track as TracksTable).GetString("Location")
            val cache = TrackDownloadStatusUtil(productIdString, location)
            // Read once up front; the provider chosen here is only reconsidered after a new
            // license download.
            val requiresL3 = SecurityLevelCache.requiresL3(context)
            var provider = if (requiresL3) {
                mediaCryptoProviderL3
            } else {
                FrameworkMediaDrm.DEFAULT_PROVIDER
            }

            // Per-track cache; it backs both the manifest load and the chunk loads below because
            // both use baseDataSourceFactory.
            val audioCache = AudioCache.getInstance().createCache(productIdString, location)
            val authenticatedUrl = String.format(
                Locale.getDefault(),
                "https://media.example/media/content/%d/%s/stream.mpd",
                track.GetProductId(),
                location,
            )

            try {
                val baseDataSourceFactory = CacheDataSource.Factory()
                    .setCache(audioCache)
                    .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
                // The manifest is loaded synchronously on the calling thread through the
                // cache-backed source. A network or parse failure throws into the outer catch and
                // yields null.
                val dataSource =  baseDataSourceFactory.createDataSource()
                var manifestLoader = ParsingLoadable(
                    dataSource,
                    Uri.parse(authenticatedUrl),
                    C.DATA_TYPE_MANIFEST,
                    DashManifestParser()
                )
                manifestLoader.load()
                // The wrapper supplies the key id, protection flag, licence URL and parsed
                // manifest that every later step relies on. LicenseUtil is keyed by product and
                // that key id.
                var wrapper = DashManifestWrapper(authenticatedUrl, productIdString, location!!, audioCache!!, manifestLoader.result)
                var licenseUtil = LicenseUtil(context, productIdString, wrapper.kid)

                // Not cached: this path needs the network because it writes the manifest file and
                // may request a license.
                if (!cache.valid()) {
                    if (!QuabeVioApplication.getInstance().networkConnected()) {
                        return null
                    }
                    // Errors thrown in this block, including those rethrown by saveManifestFromUrl
                    // and createLicenseFile, are only logged here. Building then goes on with
                    // whatever wrapper and license are already in hand.
                    try{
                        saveManifestFromUrl(authenticatedUrl, productIdString, location)
                        // Rebuilt from the same parsed manifest result, so the key id stays the
                        // same and the new LicenseUtil looks up the same license.
                        wrapper = DashManifestWrapper(
                            authenticatedUrl,
                            productIdString,
                            location,
                            audioCache,
                            manifestLoader.result
                        )
                        licenseUtil = LicenseUtil(context, productIdString, wrapper.kid)
                        // A license is requested only for protected manifests that have no valid
                        // license yet.
                        if (!licenseUtil.valid() && wrapper.isDrmProtected) {
                            createLicenseFile(context, licenseUtil, wrapper, productIdString, location)
                            // Recreated so that validity is read again after createLicenseFile has
                            // written the key set id.
                            licenseUtil = LicenseUtil(context, productIdString, wrapper.kid)
                            if (licenseUtil.valid()) {
                                // the license was just downloaded, so pick up the L3 requirement it may have recorded
                                if (!requiresL3) {
                                    // createLicenseFile may have set the L3 flag while falling
                                    // back. Re-reading it here makes playback use the same
                                    // security level the license was obtained with.
                                    provider = if (SecurityLevelCache.requiresL3(context)) mediaCryptoProviderL3 else FrameworkMediaDrm.DEFAULT_PROVIDER
                                }
                            } else {
                                return null // something went wrong, the license wasn't downloaded
                            }
                        }
                    } catch (t: Throwable) {
                        CrashlyticsDelegate.logException(t)
                        t.printStackTrace()
                    }
                } else if (cache.valid()){
                    // Cached track with a protected manifest but no valid license: no download is
                    // attempted on this branch, only the older-license lookup.
                    if (!licenseUtil.valid() && wrapper.isDrmProtected) {
                        licenseUtil.tryOldLicenseForPreviouslyDownloadedFilesOnly()
                    }
                }

                // Chunks and manifest refreshes both go through the cache-backed factory, so
                // cached segments are served from audioCache.
                val factory =  DashMediaSource.Factory(DefaultDashChunkSource.Factory(baseDataSourceFactory), baseDataSourceFactory)
                if (wrapper.isDrmProtected) { // only set up DRM when the manifest is protected
                    // Unprotected manifests get no DRM session manager, so the chosen provider and
                    // licenseUtil are unused for them.
                    factory.setDrmSessionManagerProvider(DashDrmSessionManagerProvider(provider, licenseUtil))
                }

                // cache.valid() is evaluated again here rather than reused. When it holds, the
                // parsed manifest is sideloaded and the media item's own URI is not used to fetch
                // a manifest.
                return if (cache.valid() && wrapper.manifest != null) {
                    if (baseMediaItem != null)
                        factory.createMediaSource(wrapper.manifest!!, baseMediaItem)
                    else
                        factory.createMediaSource(wrapper.manifest!!)
                } else if (baseMediaItem != null) {
                    // The caller's metadata, tag and extras are kept; only the URI is replaced
                    // with the stream URL.
                    factory.createMediaSource(baseMediaItem.buildUpon().setUri(Uri.parse(authenticatedUrl)).build())
                } else {
                    factory.createMediaSource(MediaItem.Builder().setUri(Uri.parse(authenticatedUrl)).build())
                }
            } catch (t: Throwable) {
                CrashlyticsDelegate.logException(t)
                t.printStackTrace()
            }
            return null // completely failed to build the media source
        }

        /**
         * Product id and title come from the ProductModel cast; the cast throws if audioBook is
         * another type.
         */
        fun createFromAudioBook(context: Context, audioBook: CompositeHandler, location: ReadingLocation? = null): DashMediaSource? {
            val product = (audioBook as ProductModel).GetProductId().toString()
            // When no location is given, a new AudioLocation for the same product is built, and
            // its track field chooses which track is played.
            val loc = location ?: AudioLocation(audioBook.GetProductId(), 1L, 0L)

            var track = audioBook.getTrack((loc as AudioLocation).track) as TracksTable
            // Extras for the media metadata
            val bundle = Bundle()
            // These extras carry the product and track object ids in the metadata, so they are
            // available wherever the item's metadata is read.
            bundle.putLong("ProductId", track.GetProductId())
            bundle.putLong("trackNum", track.GetObjectId())

            val metadata = MediaMetadata.Builder()
                .setAlbumTitle(audioBook.GetTitle())
                .setSubtitle(track.GetString("Title"))
                .setArtworkData(audioBook.loadCoverImage(true)?.image?.GetSourceData(), MediaMetadata.PICTURE_TYPE_FRONT_COVER)
                .setExtras(bundle)
                .build()

            val mediaItem = MediaItem.Builder()
                .setMediaMetadata(metadata)
            return baseCreate(context, product, track, mediaItem.build())
        }

        /**
         * Returns null whenever baseCreate does; otherwise the DASH source trimmed to the clip's
         * range.
         */
        fun createFromClip(context: Context, clip: ResourceMarker, callback: IMediaItemTag? = null): ClippingMediaSource? {
            val track = (clip as ExcerptRange).document
            val product = track.GetProductId()
            // The book may not be found: the nullable cast lets title and artwork become null
            // instead of failing.
            val audioBook = AudioUtil.GetAudioBook(product) as ProductModel?

            // Extras for the media metadata
            val bundle = Bundle()
            bundle.putLong("ProductId", track.GetProductId())
            bundle.putLong("trackNum", track.GetObjectId())
            bundle.putLong("clipStart", clip.startIndex)

            val metadata = MediaMetadata.Builder()
                .setAlbumTitle(audioBook?.GetTitle())
                .setSubtitle(track.GetString("Title"))
                .setArtworkData(audioBook?.loadCoverImage(true)?.image?.GetSourceData(), MediaMetadata.PICTURE_TYPE_FRONT_COVER)
                .setExtras(bundle)
                .build()

            val mediaItem = MediaItem.Builder()
                .setTag(callback)
                .setMediaMetadata(metadata)
                .setUri("")
                .build()

            var dashMediaSource = baseCreate(context, product.toString(), track, mediaItem)
            if (dashMediaSource != null)
                // ClippingMediaSource takes positions in microseconds, and each index is
                // multiplied by 1000. For example, startIndex 2500 and endIndex 9000 give a window
                // from 2,500,000 to 9,000,000.
                return ClippingMediaSource(dashMediaSource, clip.startIndex * 1000,
                    clip.endIndex * 1000)

            return null
        }

        /**
         * Copies the manifest at urlStr byte for byte into the track's folder, overwriting any
         * earlier copy. On failure it logs the product and rethrows to the caller.
         */
        private fun saveManifestFromUrl(urlStr: String, product: String, location: String) {
            try {
                val file = File(getCachePath(product, location, urlStr))

                val fos = FileOutputStream(file, false)
                val url = URL(urlStr)
                val bis = BufferedInputStream(url.openStream())
                val byteArray = ByteArray(1024)
                var count = 0
                var readCount = 0

                // read returns up to 1024 bytes or -1 at end of stream. readCount takes each
                // result, so the loop ends on the first -1, and only positive counts are written.
                while (readCount != -1) {
                    count = bis.read(byteArray, 0, 1024)
                    if (count != -1) {
                        fos.write(byteArray, 0, count)
                    }
                    readCount = count
                }
                fos.close()
                bis.close()
            } catch (e: Throwable) {
                CrashlyticsDelegate.log("Couldn't get manifest for product $product")
                throw e
            }
        }

        private fun getCachePath(product: String, location: String, url: String): String {
            // The folder comes from createSanctuary for the product and location. With a URL
            // ending in "/stream.mpd" the result is that folder's path + "/" + "/stream.mpd".
            return AudioCache.getInstance().createSanctuary(product, location).absolutePath +
                    "/" + getUrlFilename(url)
        }

        /** Returns the last path segment of the url, starting with its '/'
         *  @param url full DRM protected URLs
         */
        private fun getUrlFilename(url: String): String {
            // lastIndexOf returns -1 when the string has no '/', and substring(-1) then throws
            // StringIndexOutOfBoundsException.
            return url.substring(url.lastIndexOf("/"))
        }

        /**
         * Rethrows every failure after logging it, so the caller decides what to do next. On
         * success the Base64 key set id has been written through licenseUtil.
         */
        private fun createLicenseFile(context: Context, licenseUtil: LicenseUtil, wrapper: DashManifestWrapper, product: String, location: String) {
            val client = ApiClient()
            // Get the license server details from the manifest's licence URL
            val apiRequest = MelvoVioAuthHeaders(HttpMethod.POST, wrapper.licenceUrl, 1)
            apiRequest.applyRequest(FormBodyBuilder(true))
            // sendSync blocks until the response arrives, so this method must not run on the main
            // thread.
            val response = client.sendSync(apiRequest, CancelToken.INSTANCE).readString()

            try {
                val jsonObject = JSONObject(response)
                val licenseUrl = "${jsonObject.getString("laurl")}&token=${jsonObject.getString("token")}"
                val httpDataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(AudioUtil.USER_AGENT)
                val eventDispatcher = DrmSessionEventListener.EventDispatcher()
                val offlineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(licenseUrl, httpDataSourceFactory, eventDispatcher)

                // Reset the track cache before loading the DRM init data
                AudioCache.getInstance().delete(product, location)
                AudioCache.getInstance().createCache(product, location)

                val baseDataSourceFactory = CacheDataSource.Factory()
                    .setCache(AudioCache.getInstance().createCache(product))
                    .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))

                val dataSource = baseDataSourceFactory.createDataSource()
                val manifest =  wrapper.manifest ?: throw Throwable("Manifest was null")
                // Only period 0 is read for DRM init data; a null format means no protected
                // representation was found, and the method throws.
                val format = DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0))
                if (format != null) {
                    try {
                        // A device already marked as needing L3 goes straight to an L3-forced
                        // session manager. Any DrmSessionException there is logged and not
                        // rethrown, so no license may be written.
                        if (SecurityLevelCache.requiresL3(context)){
                            try {
                                val newDrmCallback = HttpMediaDrmCallback(licenseUrl,false, httpDataSourceFactory)
                                val newDrmSessionManager = DefaultDrmSessionManager.Builder()
                                    .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, mediaCryptoProviderL3)
                                    .build(newDrmCallback)
                                val newOfflineLicenseHelper: OfflineLicenseHelper
                                newOfflineLicenseHelper = OfflineLicenseHelper(
                                    newDrmSessionManager,
                                    eventDispatcher
                                )
                                var offLicenseKeySetId = newOfflineLicenseHelper.downloadLicense(format)
                                // The flag is recorded only after the L3 download succeeds, so
                                // later playback and baseCreate pick the L3 provider.
                                SecurityLevelCache.putRequiresL3(context, true)
                                licenseUtil.write(Base64.getEncoder().encodeToString(offLicenseKeySetId))
                            } catch (e: DrmSession.DrmSessionException) {
                                e.printStackTrace()
                                CrashlyticsDelegate.log("Reached second DrmSessionException, see device details in Crashlytics.")
                                CrashlyticsDelegate.logException(e)
                            }
                        } else {
                            // The first attempt uses the default Widevine provider. If it throws
                            // DrmSessionException, the catch below retries once with the L3-forced
                            // provider.
                            val offLicenseKeySetId = offlineLicenseHelper.downloadLicense(format)
                            licenseUtil.write(Base64.getEncoder().encodeToString(offLicenseKeySetId))
                        }
                        } catch (drmSessionException: DrmSession.DrmSessionException) {
                            CrashlyticsDelegate.log("Couldn't get license for L3 cache product: $product")
                            CrashlyticsDelegate.logException(drmSessionException)
                            drmSessionException.printStackTrace()
                            // Fallback identical to the L3 branch above: on success the device is
                            // marked as requiring L3; on a second failure nothing is written, and
                            // baseCreate then sees an invalid license.
                            try {
                                val newDrmCallback = HttpMediaDrmCallback(licenseUrl,false, httpDataSourceFactory)
                                val newDrmSessionManager = DefaultDrmSessionManager.Builder()
                                    .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, mediaCryptoProviderL3)
                                    .build(newDrmCallback)
                                val newOfflineLicenseHelper: OfflineLicenseHelper
                                newOfflineLicenseHelper = OfflineLicenseHelper(
                                    newDrmSessionManager,
                                    eventDispatcher
                                )
                                var offLicenseKeySetId = newOfflineLicenseHelper.downloadLicense(format)
                                SecurityLevelCache.putRequiresL3(context, true)
                                licenseUtil.write(Base64.getEncoder().encodeToString(offLicenseKeySetId))
                            } catch (e: DrmSession.DrmSessionException) {
                                e.printStackTrace()
                                CrashlyticsDelegate.log("Reached second DrmSessionException, see device details in Crashlytics.")
                                CrashlyticsDelegate.logException(e)
                            }
                        }
                } else {
                    throw Throwable("DrmInitDataFormat was null")
                }

                // now remove the cached chunk files
                for (f in AudioCache.getInstance().createCacheFolder(product).listFiles()!!) {
                    if (f.name.endsWith(".exi") || f.name.endsWith(".exo")) {
                        f.delete()
                    }
                }
            } catch (t: Throwable) {
                CrashlyticsDelegate.log("Couldn't get license for product: $product")
                CrashlyticsDelegate.logException(t)
                t.printStackTrace()
                throw t
            }
        }
    }
}
