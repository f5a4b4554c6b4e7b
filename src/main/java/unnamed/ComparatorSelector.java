package unnamed;

import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.text.android.LayoutIntrinsics_androidKt;

import quabevio.melvovio.fragments.library.libraryRepo.LibraryStorageRepo;
import quabevio.melvovio.fragments.subscriptions.repo.FeedTextStyle;
import quabevio.melvovio.fragments.subscriptions.repo.StyleRanges;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.mp4.SlowMotionData;
import com.google.android.exoplayer2.source.dash.BaseUrlExclusionList;
import com.google.android.exoplayer2.source.dash.manifest.BaseUrl;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.util.Comparator;

import kotlin.Pair;

public final class ComparatorSelector implements Comparator {
    public final int mode;

    public ComparatorSelector(int i) {
        this.mode = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return BaseTrackSelection.a((Format) obj, (Format) obj2);
            case 1:
                return BaseUrlExclusionList.a((BaseUrl) obj, (BaseUrl) obj2);
            case 2:
                return CrashlyticsReportPersistence.d((File) obj, (File) obj2);
            case 3:
                return CrashlyticsReportPersistence.c((File) obj, (File) obj2);
            case 4:
                return DefaultTrackSelector.d((Integer) obj, (Integer) obj2);
            case 5:
                return DefaultTrackSelector.c((Integer) obj, (Integer) obj2);
            case 6:
                return LayoutIntrinsics_androidKt.a((Pair) obj, (Pair) obj2);
            case 7:
                return LayoutNode.a((LayoutNode) obj, (LayoutNode) obj2);
            case 8:
                return LeastRecentlyUsedCacheEvictor.a((CacheSpan) obj, (CacheSpan) obj2);
            case 9:
                // Mode 9 orders Android pairs by size in descending order.
                return LibraryStorageRepo.compareSizesDescending((android.util.Pair) obj, (android.util.Pair) obj2);
            case 10:
                return SessionReportingCoordinator.a((CrashlyticsReport.CustomAttribute) obj, (CrashlyticsReport.CustomAttribute) obj2);
            case 11:
                return SlowMotionData.Segment.a((SlowMotionData.Segment) obj, (SlowMotionData.Segment) obj2);
            case 12:
                return StyleRanges.compareStyles((FeedTextStyle) obj, (FeedTextStyle) obj2);
            default:
                // Any mode outside 0..12 compares the values as Doubles in natural order.
                return ((Double) obj).compareTo((Double) obj2);
        }
    }
}
