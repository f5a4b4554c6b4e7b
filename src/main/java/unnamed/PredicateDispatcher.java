package unnamed;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

/**
 * Predicate routed by kind; kinds above 3 fall to the URI matcher case.
 */
public final class PredicateDispatcher implements Predicate {
    public final Object target;
    public final int kind;

    public PredicateDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object obj) {
        int i = this.kind;
        Object r = this.target;
        
        switch (i) {
            default:
                return UriMatcherCompat.asPredicate((UriMatcher)r).test((Uri)obj);
            case 3:
                return ((Predicate)r).negate().test(obj);
            case 2:
                return Predicate.isEqual(r).test(obj);
            case 1:
                return ((ComponentName)r).equals((ComponentName)obj);
            case 0:
                // Kind 0 adapts a Java predicate to clip items, so any other argument type throws
                // ClassCastException.
                return ((java.util.function.Predicate)r).test((ClipData.Item)obj);
        }
    }
        
}
