/*
 * Wraps an ActivityRule as a window-extensions Predicate whose test runs one of two static checks
 * on that rule, chosen by the kind given at construction.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.window.embedding.ActivityRule;
import androidx.window.embedding.EmbeddingAdapter;
import androidx.window.extensions.core.util.function.Predicate;

public final class ActivityRulePredicate implements Predicate {
    // 0 tests an Activity, anything else an Intent
    public final int kind;
    public final ActivityRule rule;

    public ActivityRulePredicate(ActivityRule activityRule, int i) {
        this.kind = i;
        this.rule = activityRule;
    }

    @Override // androidx.window.extensions.core.util.function.Predicate
    public final boolean test(Object obj) {
        int i = this.kind;
        ActivityRule activityRule = this.rule;
        switch (i) {
            case 0:
                // Kind 0 needs an Activity argument and every other kind an Intent; a wrong
                // argument type throws ClassCastException at the cast.
                return EmbeddingAdapter.f(activityRule, (Activity) obj);
            default:
                return EmbeddingAdapter.c(activityRule, (Intent) obj);
        }
    }
}
