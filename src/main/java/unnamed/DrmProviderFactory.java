/*
 * Creates the ExoMediaDrm for a DRM scheme UUID, picking the source by the index fixed at
 * construction. Index 0 uses DashPlayUtil.createL3Drm, 1 uses DrmMediaSource.createL3MediaDrm, and
 * any other index uses FrameworkMediaDrm.a. Each acquireExoMediaDrm call makes that call again.
 */
package unnamed;

import quabevio.melvovio.audio.dash.util.DashPlayUtil;
import quabevio.melvovio.audioV2.models.DrmMediaSource;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;

import java.util.UUID;

public final class DrmProviderFactory implements ExoMediaDrm.Provider {
    public final int index;

    public DrmProviderFactory(int i) {
        this.index = i;
    }

    @Override
    public final ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
        int i = this.index;
        switch (i) {
            case 0:
                return DashPlayUtil.createL3Drm(uuid);
            case 1:
                return DrmMediaSource.createL3MediaDrm(uuid);
            default:
                return FrameworkMediaDrm.a(uuid);
        }
    }
}
