/*
 * Thin wrapper around java.util.regex patterns. matches compiles per call and uses find, so a
 * substring match suffices.
 */
package unnamed;

import java.util.regex.Pattern;

public final class RegexMatcher {
    public final Pattern pattern;

    public RegexMatcher(final String input) {
        this.pattern = Pattern.compile(input);
    }

    public static boolean matches(final String input, final String regex) {
        return Pattern.compile(regex).matcher(input).find();
    }
}
