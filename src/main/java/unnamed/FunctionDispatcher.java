/*
 * One class implements many single-method interfaces, so one instance can be passed wherever any
 * of them is expected. kind selects the behavior in invoke(double), run(), run(Object) and
 * fromBundle. The remaining methods ignore kind and delegate to fixed library defaults or to
 * static application methods. The DRM supplier makes its calls in a required order: it registers
 * the manager for lifecycle events, loads the manifests, and only then refreshes.
 */
package unnamed;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.compose.ui.graphics.colorspace.ColorSpaces;
import androidx.compose.ui.graphics.colorspace.DoubleFunction;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.adapters.ArrayLoaderAdapter;
import quabevio.melvovio.adapters.ItemClickHandler;
import quabevio.melvovio.tasks.AsyncRunnable;
import quabevio.melvovio.tasks.ResultRunnable;

import com.google.android.datatransport.Transformer;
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
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;

import core.otBook.library.drm.DRMManager;
import core.otFoundation.application.android.IoC;

import java.nio.charset.Charset;
import java.util.List;

public final class FunctionDispatcher implements Bundleable.Creator, ItemClickHandler, Callback, ResultRunnable, AsyncRunnable, ChunkExtractor.Factory, CacheKeyFactory, DoubleFunction, ValueSupplier, Transformer, DebugViewProvider {
    /**
     * Values tested by the switches: 23 in invoke(double); 7, 8, 10, 12 and 15 in run(); 5, 6, 9,
     * 11, 13, 14, 16 and 17 in run(Object); 0, 1, 3, 22 and 25 in fromBundle. Any other value
     * takes that method's default branch.
     */
    public final int kind;

    public FunctionDispatcher(int i) {
        this.kind = i;
    }

    @Override
    public double invoke(double d) {
        switch (this.kind) {
            case 23:
                return ColorSpaces.INSTANCE.getExtendedSrgb().getOetfOrig$ui_graphics_release().invoke(d);
            default:
                return ColorSpaces.INSTANCE.getExtendedSrgb().getEotfOrig$ui_graphics_release().invoke(d);
        }
    }

    @Override
    public void invoke(Object obj) {
        // handleDataConnectionResult belongs to the Bible chooser's compiled callback class
        // ($checkChosenProducts$1), which no source defines: the chooser hands its own lambda to
        // the data dialog, so nothing routes a result here and nothing is done.
    }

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
    public Object run() {
        switch (this.kind) {
            case 7:
                return QuabeVioMainActivity.updateSessionStatus();
            case 8:
                return QuabeVioMainActivity.resetDownloadScheduleTask();
            case 10:
                return QuabeVioMainActivity.loadAccountUserId();
            case 12:
                return QuabeVioMainActivity.touchReadingPlanManager();
            case 15:
                return QuabeVioMainActivity.logAnonymousTelemetry();
            default:
                // Any kind not listed above, including one meant for another interface,
                // reschedules alarms.
                return QuabeVioMainActivity.rescheduleAlarmsTask();
        }
    }

    @Override
    public void run(Object obj) {
        switch (this.kind) {
            case 5:
                QuabeVioApplication.acceptAnnotationsResult(obj);
                return;
            case 6:
                QuabeVioApplication.acceptFurthestReadResult(obj);
                return;
            case 9:
                QuabeVioMainActivity.ignoreReadyToRun(obj);
                return;
            case 11:
                // Kind 11 needs a Long and kind 14 needs a Boolean; any other argument type throws
                // a ClassCastException.
                QuabeVioMainActivity.setCrashlyticsUserId((Long) obj);
                return;
            case 13:
                QuabeVioMainActivity.ignoreTelemetry(obj);
                return;
            case 14:
                QuabeVioMainActivity.ignoreSessionInit((Boolean) obj);
                return;
            case 16:
                QuabeVioMainActivity.ignoreInitComplete(obj);
                return;
            case 17:
                QuabeVioMainActivity.ignoreSource(obj);
                return;
            default:
                QuabeVioMainActivity.ignoreCreate(obj);
                return;
        }
    }

    @Override
    public Object apply(Object report) {
        // Serializes the Crashlytics report to JSON text and encodes it as UTF-8 bytes.
        return new CrashlyticsReportJsonTransform().reportToJson((CrashlyticsReport) report).getBytes(Charset.forName("UTF-8"));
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
                // Every kind not listed above decodes a CueGroup.
                return CueGroup.CREATOR.fromBundle(bundle);
        }
    }

    @Override
    public SurfaceView getDebugPreviewSurfaceView(int width, int height) {
        return DebugViewProvider.NONE.getDebugPreviewSurfaceView(width, height);
    }

    @Override
    public void onItemClicked(Object obj) {
        ArrayLoaderAdapter.consume(obj);
    }
}
