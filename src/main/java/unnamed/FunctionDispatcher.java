package unnamed;

import android.os.Bundle;
import android.view.SurfaceView;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.util.DebugViewProvider;
import com.google.android.exoplayer2.video.ColorInfo;

import core.otBook.library.drm.DRMManager;
import core.otFoundation.application.android.IoC;

import java.util.List;

/**
 * One class implements many single-method interfaces; kind selects the behaviour for the methods
 * that switch on it. Methods without a switch ignore kind.
 */
public final class FunctionDispatcher implements Bundleable.Creator, ChunkExtractor.Factory, CacheKeyFactory, ValueSupplier, DebugViewProvider {
    public final int kind;

    public FunctionDispatcher(int i) {
        this.kind = i;
    }

    /**
     * Loads the DRM manifest for -1, 0, and then the current account before refreshing; the
     * listener is registered before any loading.
     */
    @Override
    public Object invoke_2() {
        LazyValue lazyValue = DRMManager.instanceHolder;
        DRMManager drmManager = IoC.Graph().DrmManager();
        AppLifecycleObserver.getInstance().addListener(drmManager);
        drmManager.loadManifest(-1);
        drmManager.loadManifest(0);
        drmManager.loadManifest(drmManager.accountManager.getUserId());
        drmManager.refreshIfStale();
        return drmManager;
    }

    @Override
    public String buildCacheKey(DataSpec dataSpec) {
        return CacheKeyFactory.DEFAULT.buildCacheKey(dataSpec);
    }

    @Override
    public ChunkExtractor createProgressiveMediaExtractor(int i, Format format, boolean z, List list, TrackOutput trackOutput, PlayerId playerId) {
        return BundledChunkExtractor.FACTORY.createProgressiveMediaExtractor(i, format, z, list, trackOutput, playerId);
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        // Unlisted kinds decode as CueGroup.
        switch (this.kind) {
            case 0:
                return AdPlaybackState.CREATOR.fromBundle(bundle);
            case 1:
                return AdPlaybackState.AdGroup.CREATOR.fromBundle(bundle);
            case 3:
                return AudioAttributes.CREATOR.fromBundle(bundle);
            case 22:
                return ColorInfo.CREATOR.fromBundle(bundle);
            case 25:
                return Cue.CREATOR.fromBundle(bundle);
            default:
                return CueGroup.CREATOR.fromBundle(bundle);
        }
    }

    @Override
    public SurfaceView getDebugPreviewSurfaceView(int i, int i2) {
        return DebugViewProvider.NONE.getDebugPreviewSurfaceView(i, i2);
    }
}
