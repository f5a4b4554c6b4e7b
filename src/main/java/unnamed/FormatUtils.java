/*
 * Static helpers for printf-style formats: a specifier pattern with conversion-letter
 * replacements, a lenient leading-integer parser, a null-skipping append and a case-insensitive
 * search.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;

import java.util.regex.Pattern;

public class FormatUtils {

    /**
     * The groups are positional index, flags, width, precision, length modifier and conversion;
     * %-8.2lf yields null, -, 8, .2, l and f.
     */
    public static final Pattern FORMAT_PATTERN = Pattern.compile("\\%(\\d*\\$)?([\\'\\#\\-\\+ 0]+)?(\\d+)?(\\.\\d+)?([hl]l?)?([dioxXucCsfeEgGpn%@])");

    public static final ImmutableMap CONVERSION_MAP =
            new ImmutableMap.Builder()
                    .put("u", "d")
                    .put("i", "d")
                    .put("@", "s")
                    .put("C", "c")
                    .build();

    /** Parses an optional sign followed by leading digits; returns 0 when there are no digits. */
    public static long parseLeadingLong(CharSequence sequence) {
            int length = sequence.length();
            char[] chars = new char[length];
            int index;
            if (length > 0) {
                char first = sequence.charAt(0);
                if (first != '+' && first != '-') {
                    index = 0;
                } else {
                    chars[0] = sequence.charAt(0);
                    index = 1;
                }
            } else {
                index = 0;
            }
            int start = index;
            // Any sign already sits in chars[0], so digits are copied from start onward. For
            // -42abc, end reaches 3 and -42 is parsed; a lone sign or no digits gives 0, and more
            // digits than a long holds make Long.parseLong throw.
            int end = index;

            while(index < length) {
                char current = sequence.charAt(end);
                if (!Character.isDigit(current)) {
                    break;
                }

                chars[end] = current;
                ++index;
                ++end;
            }

            if (end == start) {
                return 0L;
            } else {
                return Long.parseLong(new String(chars, 0, end));
            }
    }

    public static void appendIfNotNull(String text, StringBuilder builder) {
            if (text != null) {
                builder.append(text);
            }
    }

    public static int indexOfIgnoreCase(int startIndex, String text, String search) {
        if (text == null) {
            return -1;
        } else if (search != null && startIndex >= 0) {
            // lastStart is one past the last start where search still fits: Hello with LL gives 4,
            // so starts 0 to 3 are tried and 2 is returned. A null search or a negative start
            // gives -1, and an empty search returns startIndex.
            int lastStart = text.length() - search.length() + 1;
            if (startIndex > lastStart) {
                return -1;
            } else if (search.length() == 0) {
                return startIndex;
            } else {
                while (startIndex < lastStart) {
                    if (text.regionMatches(true, startIndex, search, 0, search.length())) {
                        return startIndex;
                    }

                    ++startIndex;
                }

                return -1;
            }
        }
        return -1;
    }
}
