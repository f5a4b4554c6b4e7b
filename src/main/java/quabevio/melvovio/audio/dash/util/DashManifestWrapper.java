/*
 * Scans a parsed DASH manifest once, when it is constructed, for what its DRM needs.
 * readProtection walks every representation of every adaptation set in every period. Any
 * representation with DRM init data marks the stream protected, and its scheme data supply the
 * licence URL and the key id, which firstKeyId reads out of the common PSSH box. The getters only
 * return what that scan found.
 */
package quabevio.melvovio.audio.dash.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A track's parsed DASH manifest with what its DRM needs: whether the stream is protected, the
 * key id (cenc:default_KID) that names its licence and the licence URL given in the manifest.
 */
public class DashManifestWrapper {

    private final String mUrl;
    private final String mProduct;
    private final String mLocation;
    private final SimpleCache mCache;
    private final DashManifest mManifest;

    /**
     * These stay false and null for a null manifest or for one with no DRM init data.
     */
    private boolean mDrmProtected = false;
    private String mKID = null;
    private String mLicenceUrl = null;

    public DashManifestWrapper(String url, String product, String location, SimpleCache cache, DashManifest manifest) {
        mUrl = url;
        mProduct = product;
        mLocation = location;
        mCache = cache;
        mManifest = manifest;
        readProtection();
    }

    private void readProtection() {
        if (mManifest == null) {
            return;
        }
        for (int p = 0; p < mManifest.getPeriodCount(); p++) {
            Period period = mManifest.getPeriod(p);
            for (AdaptationSet set : period.adaptationSets) {
                for (Representation representation : set.representations) {
                    Format format = representation.format;
                    DrmInitData drm = format.drmInitData;
                    if (drm == null) {
                        continue;
                    }
                    mDrmProtected = true;
                    for (int i = 0; i < drm.schemeDataCount; i++) {
                        DrmInitData.SchemeData data = drm.get(i);
                        // The first value found across all periods and representations is kept,
                        // and later ones are ignored even when they differ.
                        if (mLicenceUrl == null && data.licenseServerUrl != null) {
                            mLicenceUrl = data.licenseServerUrl;
                        }
                        // Only scheme data with the common system id are parsed for a key id.
                        if (mKID == null && C.COMMON_PSSH_UUID.equals(data.uuid) && data.data != null) {
                            mKID = firstKeyId(data.data);
                        }
                    }
                }
            }
        }
    }

    /**
     * The first key id of a version 1 PSSH box (size, "pssh", version and flags, system id, key
     * id count, key ids...), as a UUID string; null when the box holds none.
     */
    static String firstKeyId(byte[] pssh) {
        // Key ids start at byte 32, after the 12-byte header, the 16-byte system id and the 4-byte
        // count. One id therefore needs 48 bytes, and shorter input returns null.
        if (pssh.length < 48) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(pssh);
        buffer.position(8);
        int version = buffer.get() & 0xff;
        buffer.position(28);
        // A version 0 box carries no key-id list, and a count of 0 means none. The count is only
        // read when the version check passes.
        if (version < 1 || buffer.getInt() < 1) {
            return null;
        }
        // ByteBuffer reads big-endian, so the two longs keep bytes 32 to 47 in order and print as
        // the usual 8-4-4-4-12 hex UUID string.
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }

    public boolean isDrmProtected() {
        return mDrmProtected;
    }

    public String getKID() {
        return mKID;
    }

    public String getLicenceUrl() {
        return mLicenceUrl;
    }

    public DashManifest getManifest() {
        return mManifest;
    }
}
