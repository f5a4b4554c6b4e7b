package quabevio.melvovio.audio.dash.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.BaseUrl;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;

import org.junit.Test;

import java.util.Collections;
import java.util.UUID;

/** What an audio track's manifest tells its DRM: protected or not, licence key id and URL. */
public class DashManifestWrapperTest {

    private static DashManifest manifest(DrmInitData drm) {
        Format format = new Format.Builder().setSampleMimeType("audio/mp4a-latm").setDrmInitData(drm).build();
        Representation representation = Representation.newInstance(0, format,
                Collections.singletonList(new BaseUrl("https://media.example/")), new SegmentBase.SingleSegmentBase());
        AdaptationSet set = new AdaptationSet(0, C.TRACK_TYPE_AUDIO, Collections.singletonList(representation),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        Period period = new Period("0", 0, Collections.singletonList(set));
        return new DashManifest(0, 60000, 0, false, 0, 0, 0, 0, null, null, null, null,
                Collections.singletonList(period));
    }

    @Test
    public void protectedTrackGivesKeyIdAndLicenceUrl() {
        UUID kid = UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0");
        DrmInitData drm = new DrmInitData(
                new DrmInitData.SchemeData(C.COMMON_PSSH_UUID, "audio/mp4",
                        PsshAtomUtil.buildPsshAtom(C.COMMON_PSSH_UUID, new UUID[] {kid}, null)),
                new DrmInitData.SchemeData(C.WIDEVINE_UUID, "https://licence.example/get", "audio/mp4", new byte[] {1}));
        DashManifestWrapper wrapper = new DashManifestWrapper("url", "12", "1", null, manifest(drm));
        assertTrue(wrapper.isDrmProtected());
        assertEquals(kid.toString(), wrapper.getKID());
        assertEquals("https://licence.example/get", wrapper.getLicenceUrl());
    }

    @Test
    public void openTrackHasNoKey() {
        DashManifestWrapper wrapper = new DashManifestWrapper("url", "12", "1", null, manifest(null));
        assertFalse(wrapper.isDrmProtected());
        assertNull(wrapper.getKID());
        assertNull(new DashManifestWrapper("url", "12", "1", null, null).getLicenceUrl());
    }
}
