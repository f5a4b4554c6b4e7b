/*
 * Wraps one of five tests as an androidx Predicate, chosen by kind and applied to the tested
 * value.
 */
package unnamed;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class PredicateDispatcher implements Predicate {
    public final Object target;
    public final int kind;

    public PredicateDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object value) {
        Object target = this.target;
        
        switch (this.kind) {
            default:
                // Any kind above 3 or below 0 builds a URI matcher predicate on every call and
                // tests a Uri with it.
                return UriMatcherCompat.asPredicate((UriMatcher)target).test((Uri)value);
            case 3:
                return ((Predicate)target).negate().test(value);
            case 2:
                return Predicate.isEqual(target).test(value);
            case 1:
                // Kind 1 is plain equality of component names; a null target throws
                // NullPointerException.
                return ((ComponentName)target).equals((ComponentName)value);
            case 0:
                return ((java.util.function.Predicate)target).test((ClipData.Item)value);
        }
    }
        
}
