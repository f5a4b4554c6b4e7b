/*
 * Packs many single-method callbacks into one class, with kind selecting the target inside each
 * interface method that switches on it. Table models and data sources are built with no input,
 * exoplayer objects are rebuilt from a Bundle, entities and verse-range parts are read from a
 * connection, and Compose text-inclusion strategies are delegated. countLength, both double and
 * no-argument invoke, and the single-argument invoke ignore kind.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.Rgb;
import androidx.compose.ui.text.TextInclusionStrategy;

import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;
import quabevio.melvovio.fragments.updatedfirstrun.RegisterProductsTask;
import quabevio.melvovio.tasks.ResultRunnable;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Rating;
import com.google.android.exoplayer2.StarRating;
import com.google.android.exoplayer2.ThumbRating;
import com.google.android.exoplayer2.Timeline;
import com.google.android.material.textfield.TextInputLayout;

import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.config.RCSectionContentType;
import core.otRelatedContent.config.RCSetting;
import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.entity.RCEntityDatabase;
import core.otRelatedContent.entity.RCVerseRange;
import core.otRelatedContent.results.RCTagsSection;

public final class LibraryDispatcher implements ValueSupplier, BiFunction2, Bundleable.Creator, ResultRunnable, VoidAction, Callback, DoubleFunction, TextInclusionStrategy, TextInputLayout.LengthCounter
{
    /**
     * Shared across all interface methods, so one instance only gives a meaningful result for the
     * methods its kind was chosen for.
     */
    public final int kind;

    public LibraryDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Kinds other than the ones listed, including 1 to 3, fall to the default and build the
     * verse-range table model.
     */
    @Override
    public Object invoke_2() {
        switch (this.kind) {
            default: {
                return RCVerseRange.buildTableModel();
            }
            case 11: {
                return RCUserQueryProvider.newInstance();
            }
            case 10: {
                return RCUserQueryProvider.buildDataModel();
            }
            case 9: {
                return RCTagsSection.emptyItems();
            }
            case 8: {
                return RCSetting.getTableDefinition();
            }
            case 7: {
                return RCSectionContentType.getTableDefinition();
            }
            case 6: {
                return RCSectionConfig.getTableDefinition();
            }
            case 5: {
                return RCEntityDatabase.migrateAndOpen();
            }
            case 4: {
                return RCEntityDatabase.buildDataModel();
            }
            case 0: {
                return RCEntity.buildTableModel();
            }
        }
    }

    @Override
    public int countLength(final Editable editable) {
        // TextInputLayout's default length counter.
        return editable != null ? editable.length() : 0;
    }

    @Override
    public Bundleable fromBundle(final Bundle bundle) {
        // Unlisted kinds fall to Timeline.Period; 28, 27, 22 and 16 pick Timeline, ThumbRating,
        // StarRating and Rating.
        switch (this.kind) {
            default: {
                return Timeline.Period.CREATOR.fromBundle(bundle);
            }
            case 28: {
                return Timeline.CREATOR.fromBundle(bundle);
            }
            case 27: {
                return ThumbRating.CREATOR.fromBundle(bundle);
            }
            case 22: {
                return StarRating.CREATOR.fromBundle(bundle);
            }
            case 16: {
                return Rating.CREATOR.fromBundle(bundle);
            }
        }
    }

    /**
     * Argument order differs by kind. Kinds 1 and 2 take the id or key first and the
     * DatabaseConnection second, while kind 3 and the verse-range readers take the connection
     * first.
     */
    @Override
    public Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Kinds other than 1, 2, 3, 12 and 13 read the end location.
                return RCVerseRange.readEndLocation((DatabaseConnection)o, (MarkerSource)o2);
            }
            case 13: {
                return RCVerseRange.readStartLocation((DatabaseConnection)o, (MarkerSource)o2);
            }
            case 12: {
                return RCVerseRange.readRangeString((DatabaseConnection)o, (MarkerSource)o2);
            }
            case 3: {
                return RCEntityDatabase.createEntityByRangeId((DatabaseConnection)o, (Long)o2);
            }
            case 2: {
                final Long key = (Long)o;
                return RCEntityDatabase.createEntityByKey((DatabaseConnection)o2, key);
            }
            case 1: {
                final Long id = (Long)o;
                return RCEntityDatabase.createEntityById((DatabaseConnection)o2, id);
            }
        }
    }

    @Override
    public double invoke(final double n) {
        // Rgb's identity transfer function.
        return n;
    }

    /**
     * Runs the installed-products step regardless of kind.
     */
    @Override
    public void invoke() {
        RegisterProductsTask.onInstalledProductsRegistered();
    }

    @Override
    public void invoke(final Object o) {
        // The argument must be a Boolean; the cast fails for other types.
        RegisterProductsTask.onBookSetIdsRegistered((Boolean)o);
    }

    @Override
    public boolean isIncluded(final Rect rect, final Rect rect2) {
        switch (this.kind) {
            default: {
                // Kinds other than 23 and 24 require full containment.
                return TextInclusionStrategy.Companion.getContainsAll().isIncluded(rect, rect2);
            }
            case 24: {
                return TextInclusionStrategy.Companion.getAnyOverlap().isIncluded(rect, rect2);
            }
            case 23: {
                return TextInclusionStrategy.Companion.getContainsCenter().isIncluded(rect, rect2);
            }
        }
    }

    @Override
    public void run(final Object o) {
        final int kind = this.kind;
        // The cast happens before the switch, so every kind needs a Boolean argument.
        final Boolean b = (Boolean)o;
        switch (kind) {
            default: {
                ReadingPlanDaySelector.ignoreCancelResult(b);
                break;
            }
            case 17: {
                ReadingPlanDaySelector.ignoreMigrationResult(b);
                break;
            }
        }
    }
}
