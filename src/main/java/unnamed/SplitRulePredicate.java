/*
 * Tests an Activity or an Intent against a SplitPlaceholderRule by forwarding to one of two static
 * EmbeddingAdapter methods, picked by the kind fixed at construction.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.window.embedding.EmbeddingAdapter;
import androidx.window.embedding.SplitPlaceholderRule;
import androidx.window.extensions.core.util.function.Predicate;

public final class SplitRulePredicate implements Predicate
{
    private final SplitPlaceholderRule rule;
    private final int kind;

//#region Constructor

    public SplitRulePredicate(SplitPlaceholderRule rule, int kind)
    {
        super();

        this.rule = rule;
        this.kind = kind;
    }

//#endregion

//#region Public methods

    @Override
    public final boolean test(Object param1)
    {
        switch (this.kind)
        {
            // Every kind other than 0 shares the Intent branch with 1, so param1 must then be an
            // Intent or the cast throws.
            default:
            case 1:
            {
                final Intent activity = (Intent) param1;
                return EmbeddingAdapter.i(this.rule, activity);
            }
            case 0:
            {
                final Activity activity = (Activity) param1;
                return EmbeddingAdapter.d(this.rule, activity);
            }
        }
    }

//#endregion
}
