/*
 * One small class serves many callback interfaces, and each method picks its behavior from
 * classId, which is fixed at construction. Each switch reads classId on its own, and no id is
 * named by two switches, so an id that selects a case in one method falls into the default branch
 * of every other switch. The handlers cover analytics and reading-location database work, table
 * model setup, animation easing, restoring media player state from bundles, and a pass-through
 * text transformation.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.input.TransformedText;
import androidx.compose.ui.text.input.VisualTransformation;
import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.tasks.ResultRunnable;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otData.sql.Sqlite3;
import core.otFoundation.analytics.otAnalyticsBatch;
import core.otFoundation.analytics.otAnalyticsBatchCreator;
import core.otFoundation.analytics.otAnalyticsContext;
import core.otFoundation.analytics.otAnalyticsEvent;
import core.otFoundation.analytics.otAnalyticsExperimentEntity;
import core.otFoundation.analytics.otAnalyticsManager;
import core.otFoundation.analytics.otAnalyticsReporter;

public final class MultiplexAdapter implements Bundleable.Creator, Interpolator, VisualTransformation, ResultRunnable, ValueSupplier, BiFunction2, UnaryFunction, VoidAction, Callback {
    public final int classId;

    public MultiplexAdapter(int classId) {
        this.classId = classId;
    }

    /**
     * Id 18 loads an analytics batch by the Long id in second. Any other id reads one row from the
     * statement in second. Column 4 is the book id, columns 0 and 1 give a spine location (column
     * 0 stored one higher than the index passed on), and columns 2 and 3 give a word location. A
     * value of zero or less in column 4, 0 or 2 means that part is absent.
     */
    @Override // unnamed.BiFunction2
    public final Object invoke(Object connection, Object second) {
        DatabaseConnection databaseConnection = (DatabaseConnection) connection;
        ReadingLocation book = null;
        switch (this.classId) {
            case 18:
                return otAnalyticsBatchCreator.batchForId(databaseConnection, (Long) second);
            default:
                MarkerSource markerSource = (MarkerSource) second;
                // No statement, no row or a book id that is not positive all yield null.
                if (markerSource == null) {
                    return null;
                }
                SqlStatement sqlStatement = (SqlStatement) markerSource;
                if (!sqlStatement.step()) {
                    return null;
                }
                long bookId = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 4);
                if (bookId <= 0) {
                    return null;
                }
                long storedSpine = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0);
                otEPubLocation otepublocation = null;
                if (storedSpine > 0) {
                    // Example: a row of 3, 120, 0, 0, 42 gives a spine location for book 42 at
                    // index 2 with 120, and no word part.
                    otepublocation = new otEPubLocation(bookId, storedSpine - 1, Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 1));
                    book = otepublocation;
                }
                long wordIndex = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 2);
                if (wordIndex > 0) {
                    otEPubWordLocation wordLocation = otEPubWordLocation.create(bookId, wordIndex, Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 3));
                    // With no spine location, the word location is returned alone. With both, the
                    // word part is attached to the spine location, which is returned.
                    if (book == null) {
                        return wordLocation;
                    }
                    otepublocation.setWordLocation(wordLocation);
                    return book;
                }
                // This is null when neither column 0 nor column 2 is positive.
                return book;
        }
    }

    @Override // unnamed.UnaryFunction
    public final Object invoke_4(Object store) {
        return otAnalyticsContext.CreateContext((DatabaseStore) store);
    }

    @Override // quabevio.melvovio.tasks.ResultRunnable
    public final void run(Object result) {
        WebTextEngineFragment.handleResult((Long) result);
    }

    @Override // unnamed.ValueSupplier
    public final Object invoke_2() {
        switch (this.classId) {
            case 17:
                return otAnalyticsBatch.createTableModel();
            case 20:
                return otAnalyticsContext.CreateDataModel();
            case 21:
                return otAnalyticsEvent.CreateTableModel();
            case 22:
                return otAnalyticsExperimentEntity.CreateTableModel();
            case 23:
                return otAnalyticsManager.createDefaultInstance();
            case 25:
                TableBuilder anchorsTable = PathBuilderUtils.newTableModel("anchors", 1, "anchor", true, 0);
                anchorsTable.addColumn(2, 0, "spine_item_id");
                anchorsTable.addColumn(2, 0, "spine_item_offset");
                anchorsTable.addColumn(2, 0, "block_id");
                anchorsTable.addColumn(2, 0, "word_id");
                return anchorsTable;
            default:
                TableBuilder anchorRefsTable = PathBuilderUtils.newTableModel("anchor_refs", 2, "block_id", true, 2);
                anchorRefsTable.addColumn(2, 2, "word_id");
                return anchorRefsTable;
        }
    }

    @Override // androidx.constraintlayout.core.state.Interpolator
    public final float getInterpolation(float f) {
        switch (this.classId) {
            case 7:
                return Transition.getInterpolator(0, null).getInterpolation(f);
            case 8:
                return Transition.getInterpolator(1, null).getInterpolation(f);
            case 9:
                return Transition.getInterpolator(2, null).getInterpolation(f);
            case 10:
                return Transition.getInterpolator(3, null).getInterpolation(f);
            case 11:
                return Transition.getInterpolator(6, null).getInterpolation(f);
            case 12:
                return Transition.getInterpolator(5, null).getInterpolation(f);
            default:
                return Transition.getInterpolator(4, null).getInterpolation(f);
        }
    }

    @Override // unnamed.VoidAction
    public final void invoke() {
        otAnalyticsReporter.NoOp();
    }

    @Override // com.google.android.exoplayer2.Bundleable.Creator
    public final Bundleable fromBundle(Bundle bundle) {
        switch (this.classId) {
            case 0:
                return Timeline.Window.CREATOR.fromBundle(bundle);
            case 1:
                return TrackGroup.CREATOR.fromBundle(bundle);
            case 2:
                return TrackGroupArray.CREATOR.fromBundle(bundle);
            case 3:
                return TrackSelectionOverride.CREATOR.fromBundle(bundle);
            case 4:
                return TrackSelectionParameters.fromBundle(bundle);
            case 5:
                return Tracks.CREATOR.fromBundle(bundle);
            case 6:
                return Tracks.Group.CREATOR.fromBundle(bundle);
            default:
                return VideoSize.CREATOR.fromBundle(bundle);
        }
    }

    @Override // androidx.compose.ui.text.input.VisualTransformation
    public final TransformedText filter(AnnotatedString annotatedString) {
        return VisualTransformation.Companion.getNone().filter(annotatedString);
    }

    @Override // unnamed.Callback
    public final void invoke(Object table) {
        switch (this.classId) {
            case 28:
                TableBuilder tableBuilder = (TableBuilder) table;
                tableBuilder.addTextColumn(1, "content_style", "");
                return;
            default:
                TableBuilder tableBuilder2 = (TableBuilder) table;
                tableBuilder2.addLongColumn(2, 0, 1L, "pen_thickness");
                tableBuilder2.addLongColumn(2, 0, 0L, "highlight_type");
                return;
        }
    }
}
