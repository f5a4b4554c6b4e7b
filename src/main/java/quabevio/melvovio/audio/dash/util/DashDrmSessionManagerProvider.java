/*
 * Builds the DRM session manager that the player requests for each media item. Sessions are
 * Widevine, and licence requests go over HTTP. When LicenseUtil holds a valid offline licence, the
 * manager is switched to play from it.
 */
package quabevio.melvovio.audio.dash.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import quabevio.melvovio.audio.dash.util.license.LicenseUtil;

/**
 * Widevine sessions for a protected track, played with the offline licence that LicenseUtil
 * stored for the track's key id.
 */
public class DashDrmSessionManagerProvider implements DrmSessionManagerProvider {

    private final ExoMediaDrm.Provider mProvider;
    private final LicenseUtil mLicenseUtil;

    public DashDrmSessionManagerProvider(ExoMediaDrm.Provider provider, LicenseUtil licenseUtil) {
        mProvider = provider;
        mLicenseUtil = licenseUtil;
    }

    @Override
    public DrmSessionManager get(MediaItem mediaItem) {
        // A new manager is made on every call. The HTTP callback has no default licence URL, so a
        // key request goes to the URL the request carries itself.
        DefaultDrmSessionManager manager = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, mProvider)
                .build(new HttpMediaDrmCallback(null, new DefaultHttpDataSource.Factory()));
        // setMode is applied before the manager is returned, while it has no sessions yet. With an
        // invalid licence the manager is returned in its default mode.
        if (mLicenseUtil.valid()) {
            manager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, mLicenseUtil.getDecodedLicense());
        }
        return manager;
    }
}
