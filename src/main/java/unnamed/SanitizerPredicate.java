package unnamed;

import android.content.ComponentName;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * One predicate class for intent sanitising: kind 1 is exact string equality; the other kinds
 * check a Uri or component against the value.
 */
public final class SanitizerPredicate implements Predicate {
    public final int kind;
    public final String value;

    public SanitizerPredicate(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final boolean test(Object obj) {
        return switch (this.kind) {
            case 0 -> IntentSanitizer.Builder.g(this.value, (Uri) obj);
            // Case-sensitive, and a null input gives false.
            case 1 -> this.value.equals((String) obj);
            case 2 -> IntentSanitizer.Builder.c(this.value, (ComponentName) obj);
            case 3 -> IntentSanitizer.Builder.n(this.value, (Uri) obj);
            case 4 -> IntentSanitizer.Builder.d(this.value, (Uri) obj);
            default -> IntentSanitizer.Builder.h(this.value, (Uri) obj);
        };
    }
}
