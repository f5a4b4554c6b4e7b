/*
 * Downloads one track's DASH stream into a cache keyed by product and location, and obtains a
 * Widevine offline license when the stream needs one. downloadTrack loads and parses the manifest
 * through the track cache and saves a raw copy to disk, then, under a lock shared by all
 * instances, checks or fetches the license, and finally runs a DashDownloader over the whole
 * stream. That downloader calls onProgress, which posts throttled events carrying the
 * PassThroughData stored by downloadTrack, and stop can cancel it from another thread.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.util;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import quabevio.melvovio.audio.dash.util.AudioCache;
import quabevio.melvovio.audio.dash.util.DashManifestWrapper;
import quabevio.melvovio.audio.dash.util.license.LicenseUtil;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.SegmentDownloader;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.offline.DashDownloader;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.CancelToken;
import unnamed.FormBodyBuilder;
import unnamed.HttpMethod;
import unnamed.MarkedRecord;
import unnamed.MelvoVioAuthHeaders;
import unnamed.TracksTable;

public class DownloadUtil implements Downloader.ProgressListener {

    /**
     * Static so that license checks and fetches are serialized across every DownloadUtil instance,
     * not just within one.
     */
    private static final Object license_lock = new Object();

    /**
     * Last percent posted by onProgress; it starts at 0 and is not reset between downloads.
     */
    float cached = 0.0f;
    Context context;
    /**
     * Volatile because stop may read it from a thread other than the one running downloadTrack.
     */
    volatile DashDownloader downloader;
    PassThroughData data;

    public DownloadUtil(Context context) {
        this.context = context;
    }

    private String getFilename(String url) {
        // Keeps the slash, so a URL ending in /stream.mpd yields /stream.mpd; a string with no
        // slash makes lastIndexOf return -1 and substring throw.
        int position = url.lastIndexOf("/");
        return url.substring(position);
    }

    private String getPath(String product,String location,String url) {
        File file = AudioCache.getInstance().createSanctuary(product, location);
        return file.getAbsolutePath() + "/" + getFilename(url);
    }

    /**
     * Builds one StreamKey per representation by walking every period, adaptation set and
     * representation index, e.g. one period with two adaptation sets of three representations each
     * gives six keys.
     */
    private List<StreamKey> getRepresentationKeys(DashManifest manifest) {
        List<StreamKey> streamKeys = new ArrayList<>();
        for (int periodIndex = 0; periodIndex < manifest.getPeriodCount(); periodIndex++) {
            List<AdaptationSet> adaptationSets = manifest.getPeriod(periodIndex).adaptationSets;
            for (int adaptationIndex = 0; adaptationIndex < adaptationSets.size(); adaptationIndex++) {
                List<Representation> representations = adaptationSets.get(adaptationIndex).representations;
                for (int representationIndex = 0; representationIndex < representations.size(); representationIndex++) {
                    streamKeys.add(new StreamKey(periodIndex, adaptationIndex, representationIndex));
                }
            }
        }
        return streamKeys;
    }

    public boolean downloadTrack(MarkedRecord track, PassThroughData data) {

        // Stored first because onProgress, called back during the segment download, posts this
        // object.
        this.data = data;

        boolean blnDownloaded = true;
        String product = Long.toString(((TracksTable)track).GetProductId());
        String location = ((TracksTable) track).GetString("Location");
        // Cache for this product and location; it backs both the manifest load and the later
        // segment download.
        SimpleCache cache = AudioCache.getInstance().createCache(product, location);

        String url = String.format("https://media.content-host.example/media/content/%d/%s/stream.mpd", ((TracksTable)track).GetProductId(), ((TracksTable) track).GetString("Location"));

        DashManifest manifest = null;
        DashManifestWrapper wrapper = null;
        boolean loaded = true;
        try {
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
            CacheDataSource.Factory cacheDataSourceFactory =
                    new CacheDataSource.Factory()
                            .setCache(cache)
                            .setUpstreamDataSourceFactory(dataSourceFactory);

            Uri uri = Uri.parse(url);
            ParsingLoadable<DashManifest> loadable = new ParsingLoadable<>(cacheDataSourceFactory.createDataSource(), uri, C.DATA_TYPE_MANIFEST, new DashManifestParser());
            // Blocking load that reads the manifest through the cache data source and parses it;
            // getResult is only meaningful after this returns.
            loadable.load();
            // A second, direct HTTP fetch writes the raw manifest bytes into the sanctuary folder,
            // separate from the cached copy parsed above.
            File f = new File(getPath(Long.toString(((TracksTable)track).GetProductId()),((TracksTable) track).GetString("Location"),url));
            FileOutputStream fos = new FileOutputStream(f);
            URL urlobj = new URL(url);
            BufferedInputStream bis = new BufferedInputStream(urlobj.openStream());
            byte buffer[] = new byte[1024];
            int count;
            while ((count = bis.read(buffer, 0, 1024)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            manifest = loadable.getResult();
            wrapper = new DashManifestWrapper(url,product,((TracksTable) track).GetString("Location"),cache,loadable.getResult());
        } catch (Throwable t) {
            // Any failure while loading, parsing or saving the manifest ends the track with false
            // before any license or segment work.
            loaded = false;
            t.printStackTrace();
        }

        if (!loaded){
            return false;
        }

        boolean success = false;

        // Only one thread at a time may check or acquire a license; wrapper is non-null here
        // because a failed load has already returned.
        synchronized(license_lock) {

            LicenseUtil util = new LicenseUtil(context,Long.toString(((TracksTable) track).GetProductId()),wrapper.getKID());
            // A license is fetched only when the stored one is not valid and the manifest marks
            // the stream DRM-protected; unprotected streams go straight on to the segment
            // download.
            if (!util.valid() && wrapper.isDrmProtected())
            {

                // get the license
                ApiClient client = new ApiClient();
                MelvoVioAuthHeaders headers = new MelvoVioAuthHeaders(HttpMethod.POST, wrapper.getLicenceUrl(), 1);
                headers.applyRequest(new FormBodyBuilder(true));
                // Synchronous API call; its JSON reply must hold laurl and token, or getString
                // throws and the catch below leaves success false.
                String json = client.sendSync(headers, CancelToken.INSTANCE).readString();

                try {
                    JSONObject object = new JSONObject(json);
                    String laurl = object.getString("laurl");
                    String token = object.getString("token");
                    // The license server URL is laurl with the token appended as a query
                    // parameter.
                    OfflineLicenseHelper drmHelper = OfflineLicenseHelper.newWidevineInstance(
                            laurl + "&token=" + token, new DefaultHttpDataSource.Factory().setUserAgent(AudioUtil.INSTANCE.getUSER_AGENT()), new DrmSessionEventListener.EventDispatcher());

                    DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);

                    AudioCache.getInstance().delete(product, location);

                    SimpleCache wideVineCache = AudioCache.getInstance().createCache(product, location);

                    CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory();

                    // The DRM init data is read through the product-level cache, not the product
                    // and location cache deleted just above.
                    SimpleCache readCache = AudioCache.getInstance().createCache(product);

                    cacheFactory.setCache(readCache);
                    cacheFactory.setUpstreamDataSourceFactory(dataSourceFactory);
                    CacheDataSource dataSource = cacheFactory.createDataSource();
                    // Only period 0 is used to obtain the format carrying the DRM init data for
                    // the license request.
                    Format format = DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0));

                    byte[] offlineLicense = drmHelper.downloadLicense(format);
                    // The returned key set id is stored Base64-encoded through the LicenseUtil
                    // bound to this product and KID.
                    String encodedLicenseKeySetId = Base64.encodeToString(offlineLicense, Base64.DEFAULT);

                    util.write(encodedLicenseKeySetId);
                    // Set before the file cleanup, so a failure while deleting files below still
                    // counts as success.
                    success = true;

                    // this is for removing the .exi and .exo files

                    File f = AudioCache.getInstance().createCacheFolder(product);

                    File[] files = f.listFiles();
                    for (File file : files)
                    {
                        if (file.getName().endsWith(".exi") || file.getName().endsWith(".exo"))
                        {
                            file.delete();
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Re-checks with a fresh LicenseUtil, so a license that was already valid and one just
            // written both count.
            success = new LicenseUtil(context,product,wrapper.getKID()).valid() || success;

            // A protected stream without a valid license stops here with false; an unprotected one
            // continues even when success is false.
            if (!success && wrapper.isDrmProtected())
            {
                return false;
            }
        }

        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setUserAgent(System.getProperty("http.agent")));

        // Assigned to the volatile field before downloading so stop can cancel it while download
        // runs.
        SegmentDownloader sd = downloader = new DashDownloader(new MediaItem.Builder().setUri(Uri.parse(url)).build(),cacheFactory);

        try {
            // Blocks until every segment is cached, reporting through onProgress; stop is then
            // called on the finished downloader.
            sd.download( this);
            stop();
        } catch (Throwable t) {
            blnDownloaded = false;
            t.printStackTrace();
        }

        return blnDownloaded;
    }

    @Override
    public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
        // Throttles events: posts only when progress has risen more than 0.1 points since the last
        // post or has reached 100, e.g. after 12.0, 12.05 is skipped and 12.15 is posted. A
        // negative percent never passes.
        if (percentDownloaded - cached > 0.1f || percentDownloaded >= 100.0 )
        {
            cached = percentDownloaded;
            // The same PassThroughData instance is updated and posted each time, so subscribers
            // read its latest percent.
            data.setPercent(percentDownloaded);
            EventBusAudio.getDefault().post(new DashDownloadMonitorEvent(data));
        }
    }

    public void stop() {
        // Null until downloadTrack reaches the segment stage, so stop before that does nothing.
        if (downloader != null) {
            downloader.cancel();
        }
    }
}
