/*
 * Tests window metrics against an activity-embedding split rule, using the mode fixed at
 * construction. Mode 0 casts the rule to SplitPlaceholderRule and calls EmbeddingAdapter.b. Other
 * modes cast it to SplitPairRule and call EmbeddingAdapter.g. Both get the stored context and the
 * tested WindowMetrics. The rule must match its mode, or the cast fails.
 */
package unnamed;

import android.content.Context;
import android.view.WindowMetrics;

import androidx.window.embedding.EmbeddingAdapter;
import androidx.window.embedding.SplitPairRule;
import androidx.window.embedding.SplitPlaceholderRule;
import androidx.window.embedding.SplitRule;
import androidx.window.extensions.core.util.function.Predicate;

public final class SplitPairPredicate implements Predicate {

    public final SplitRule rule;
    public final Context context;
    public final int mode;

    public SplitPairPredicate(SplitRule rule, Context context, int mode) {
        this.mode = mode;
        this.rule = rule;
        this.context = context;
    }

    @Override
    public final boolean test(Object windowMetrics) {
        switch (mode) {
            case 0:
                return EmbeddingAdapter.b((SplitPlaceholderRule) rule, context, (WindowMetrics) windowMetrics);
            default:
                return EmbeddingAdapter.g((SplitPairRule) rule, context, (WindowMetrics) windowMetrics);
        }
    }
}
