/*
 * One Comparator class whose constructor mode selects among unrelated orderings: Format bitrate,
 * DASH BaseUrl priority, file names, integers with -1 first, pair spans, layout z-order, cache
 * spans by last touch, storage sizes, Crashlytics attribute keys, slow-motion segments, feed text
 * styles and, by default, Doubles. Each case casts both arguments to the type its mode expects, so
 * an instance must only sort elements of that type or a ClassCastException follows.
 */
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
                // Descending by bitrate, since obj2 comes first: 64000 against 128000 gives 64000,
                // so the higher bitrate sorts first.
                return ((Format) obj2).bitrate - ((Format) obj).bitrate;
            case 1:
                // Ascending priority, with ties broken by the serviceLocation string.
                int byPriority = Integer.compare(((BaseUrl) obj).priority, ((BaseUrl) obj2).priority);
                return byPriority != 0 ? byPriority : ((BaseUrl) obj).serviceLocation.compareTo(((BaseUrl) obj2).serviceLocation);
            case 2:
                // Reverse name order, so "b.log" sorts before "a.log".
                return ((File) obj2).getName().compareTo(((File) obj).getName());
            case 3:
                // Compares only the first 15 characters of each name ("event" plus 10). Every name
                // must be at least that long, since substring throws otherwise.
                return ((File) obj).getName().substring(0, "event".length() + 10).compareTo(((File) obj2).getName().substring(0, "event".length() + 10));
            case 4:
                // -1 sorts before every other value and the rest go ascending. For example, -1
                // against 3 gives -1, and 5 against 3 gives 2.
                return (Integer) obj == -1 ? ((Integer) obj2 == -1 ? 0 : -1) : ((Integer) obj2 == -1 ? 1 : (Integer) obj - (Integer) obj2);
            case 5:
                // Treats every pair as equal, so a stable sort keeps the input order.
                return 0;
            case 6:
                // Ascending by second minus first: the pair (2,7) with span 5 sorts before (0,9)
                // with span 9.
                return (((Number) ((Pair) obj).getSecond()).intValue() - ((Number) ((Pair) obj).getFirst()).intValue()) - (((Number) ((Pair) obj2).getSecond()).intValue() - ((Number) ((Pair) obj2).getFirst()).intValue());
            case 7:
                return LayoutNode.Companion.getZComparator$ui_release().compare((LayoutNode) obj, (LayoutNode) obj2);
            case 8:
                // Older lastTouchTimestamp first. Comparing the sign rather than returning the
                // long difference avoids truncating it to int, and equal timestamps fall back to
                // CacheSpan's own compareTo.
                long touched = ((CacheSpan) obj).lastTouchTimestamp - ((CacheSpan) obj2).lastTouchTimestamp;
                return touched == 0 ? ((CacheSpan) obj).compareTo((CacheSpan) obj2) : (touched < 0 ? -1 : 1);
            case 9:
                return LibraryStorageRepo.compareSizesDescending((android.util.Pair) obj, (android.util.Pair) obj2);
            case 10:
                return ((CrashlyticsReport.CustomAttribute) obj).getKey().compareTo(((CrashlyticsReport.CustomAttribute) obj2).getKey());
            case 11:
                return SlowMotionData.Segment.BY_START_THEN_END_THEN_DIVISOR.compare((SlowMotionData.Segment) obj, (SlowMotionData.Segment) obj2);
            case 12:
                return StyleRanges.compareStyles((FeedTextStyle) obj, (FeedTextStyle) obj2);
            default:
                // Covers mode 13 and any other value outside 0 to 12.
                return ((Double) obj).compareTo((Double) obj2);
        }
    }
}
