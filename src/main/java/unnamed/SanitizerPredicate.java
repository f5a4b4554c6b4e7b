/*
 * Equality predicate for intent sanitizing. Depending on kind, the stored string is compared with
 * a URI's authority, with a plain string or with a component's package name.
 */
package unnamed;

import android.content.ComponentName;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class SanitizerPredicate implements Predicate {
    public final int kind;
    public final String value;

    public SanitizerPredicate(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final boolean test(Object input) {
        return switch (this.kind) {
            // The builder's authority and package tests: the value must equal the URI's authority or
            // the component's package.
            case 0 -> this.value.equals(((Uri) input).getAuthority());
            // Kind 1 expects the input itself to be a String, kind 2 a ComponentName, and kinds 0,
            // 3, 4 and any other value a Uri. A null authority or package never equals the stored
            // value, so the test then returns false.
            case 1 -> this.value.equals((String) input);
            case 2 -> this.value.equals(((ComponentName) input).getPackageName());
            case 3 -> this.value.equals(((Uri) input).getAuthority());
            case 4 -> this.value.equals(((Uri) input).getAuthority());
            default -> this.value.equals(((Uri) input).getAuthority());
        };
    }
}
