/*
 * androidx Predicate that tests its argument with one of twelve static helpers, eleven on
 * IntentSanitizer.Builder and one on Predicate. The filter type given at construction selects the
 * helper, and the argument is cast to the type that helper takes.
 */
package unnamed;

import android.content.ClipData;
import android.content.ComponentName;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentSanitizerPredicate implements Predicate {
    public final int filterType;

    public IntentSanitizerPredicate(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public final boolean test(Object obj) {
        // The cast depends on the filter type. 0 and 7 take a ComponentName; 2, 4, 5 and 6 take a
        // String; 3 and 8 take a Uri; and 9 takes a ClipData. 1, 10 and the default take no cast,
        // so for the others a mismatched argument throws ClassCastException.
        switch (this.filterType) {
            case 0:
                return IntentSanitizer.Builder.j((ComponentName) obj);
            case 1:
                return IntentSanitizer.Builder.i(obj);
            case 2:
                return IntentSanitizer.Builder.p((String) obj);
            case 3:
                return IntentSanitizer.Builder.l((Uri) obj);
            case 4:
                return IntentSanitizer.Builder.b((String) obj);
            case 5:
                return IntentSanitizer.Builder.k((String) obj);
            case 6:
                return IntentSanitizer.Builder.f((String) obj);
            case 7:
                return IntentSanitizer.Builder.a((ComponentName) obj);
            case 8:
                return IntentSanitizer.Builder.m((Uri) obj);
            case 9:
                return IntentSanitizer.Builder.q((ClipData) obj);
            case 10:
                return IntentSanitizer.Builder.o(obj);
            // Every filter type outside 0 to 10 lands here.
            default:
                return Predicate.e(obj);
        }
    }
}
