package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Text helpers shared by the engine: blank and number tests, comparisons, URL and XML escaping,
 * the case and mark folding used for dictionary and lookup keys, and the word-id form of DRM text.
 */
public final class StringUtil {
    private StringUtil() {
    }

    // ---- tests ----

    /** True when every char is whitespace (an empty text is blank too). */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c) && c != '\u00a0') {
                return false;
            }
        }
        return true;
    }

    public static boolean isWhitespace(CharSequence text) {
        return isBlank(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** A CSS value that holds nothing but whitespace stands for no value. */
    public static boolean isPlaceholder(CharSequence text) {
        return isBlank(text);
    }

    /** Only digits, at least one. */
    public static boolean isNumeric(CharSequence text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** Digits after optional whitespace, so a plain number with spaces around it passes. */
    public static boolean isBlankNumber(CharSequence text) {
        return text != null && isNumeric(text.toString().trim());
    }

    /** An optional '-' and digits that fit in a long. */
    public static boolean isLong(CharSequence text) {
        if (text == null) {
            return false;
        }
        String s = text.toString();
        int start = s.startsWith("-") ? 1 : 0;
        if (!isNumeric(s.substring(start))) {
            return false;
        }
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLongText(CharSequence text) {
        return isLong(text);
    }

    /** An icon name is usable only as a bare PNG file name. */
    public static boolean isIconInvalid(CharSequence name) {
        String s = name.toString();
        return !s.toLowerCase(Locale.ROOT).endsWith(".png") || s.indexOf('/') >= 0 || s.indexOf('\\') >= 0
                || s.length() == 4;
    }

    public static boolean containsHebrew(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= '\u0590' && c <= '\u05ff') || (c >= '\ufb1d' && c <= '\ufb4f')) {
                return true;
            }
        }
        return false;
    }

    /** True when the text holds the shin/sin presentation forms that normalizeLetters replaces. */
    public static boolean needsNormalization(CharSequence text) {
        String s = text.toString();
        return s.indexOf('\ufb2a') >= 0 || s.indexOf('\ufb2b') >= 0;
    }

    /** True when the text carries combining marks (points, accents) that a cleanup strips. */
    public static boolean needsCleanup(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.getType(text.charAt(i)) == Character.NON_SPACING_MARK) {
                return true;
            }
        }
        return false;
    }

    // ---- comparison ----

    /** Ordinal comparison; null sorts first. */
    public static int compare(String left, String right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        return left.compareTo(right);
    }

    public static int compareStrings(String left, String right) {
        return compare(left, right);
    }

    /** Comparison that ignores case; null sorts first. */
    public static int compareText(String left, String right) {
        if (left == null || right == null) {
            return compare(left, right);
        }
        return left.compareToIgnoreCase(right);
    }

    public static int compareKeys(String left, String right) {
        return compareText(left, right);
    }

    /** Compares length chars of text from textStart with pattern from patternStart. */
    public static int compareRegion(String text, int textStart, String pattern, int patternStart, int length) {
        for (int i = 0; i < length; i++) {
            int ti = textStart + i;
            int pi = patternStart + i;
            if (ti >= text.length() || pi >= pattern.length()) {
                return (ti >= text.length() ? 0 : 1) - (pi >= pattern.length() ? 0 : 1);
            }
            int diff = text.charAt(ti) - pattern.charAt(pi);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * Compares version or date texts part by part ("1.10" after "1.9", "2024-03-07" before
     * "2024-03-10"): runs of digits compare as numbers, other chars as chars.
     */
    public static int compareVersions(String left, String right) {
        if (left == null || right == null) {
            return compare(left, right);
        }
        String[] a = left.split("[.\\-_ ]");
        String[] b = right.split("[.\\-_ ]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "";
            String y = i < b.length ? b[i] : "";
            int result;
            if (isNumeric(x) && isNumeric(y)) {
                result = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
            } else {
                result = x.compareTo(y);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public static int indexOfCharFrom(OTStringLike text, int start, char c) {
        return text.getText().indexOf(c, start);
    }

    // ---- conversion ----

    /** A MutableText holding the same chars, unescaped. */
    public static MutableText toMutableText(OTStringLike text) {
        return new MutableText(text == null ? "" : text.getText());
    }

    public static MutableText fromText(MutableText text) {
        return new MutableText(text.buffer.toString());
    }

    /** UTF-8 bytes of the text. */
    public static ByteStore2 toBytes(String text) {
        return new ByteStore2(text);
    }

    /** Bytes of a key written as hex digits. */
    public static ByteStore2 toByteStore(String hexText) {
        return ByteStore2.fromHexString(new MutableText(hexText));
    }

    /** Percent-decodes a value taken from a URL query ("a%20b" gives "a b"). */
    public static String toKeyedString(OTStringLike text) {
        return percentDecode(text.getText());
    }

    /** The path of an href with its %-escapes decoded. */
    public static MutableText toPathText(OTStringLike href) {
        return new MutableText(percentDecode(href.getText()));
    }

    /** The attribute path with its %-escapes decoded. */
    public static OtString normalize(String path) {
        return new OtString(percentDecode(path));
    }

    private static String percentDecode(String text) {
        if (text == null || text.indexOf('%') < 0) {
            return text;
        }
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Lookup form of a word: Unicode NFD with its combining marks (accents, vowel points,
     * cantillation) removed; lowerCase also folds the case.
     */
    public static String normalize(String text, boolean lowerCase) {
        if (text == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        StringBuilder out = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            if (Character.getType(c) != Character.NON_SPACING_MARK) {
                out.append(c);
            }
        }
        String result = Normalizer.normalize(out, Normalizer.Form.NFC);
        return lowerCase ? result.toLowerCase(Locale.ROOT) : result;
    }

    public static String toVariant(String text, boolean lowerCase) {
        return normalize(text, lowerCase);
    }

    /** Lower-cases the text; keepFirstLetter leaves the first char as it is. */
    public static String transformCase(String text, boolean keepFirstLetter) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        if (keepFirstLetter) {
            return text.charAt(0) + text.substring(1).toLowerCase(Locale.ROOT);
        }
        return text.toLowerCase(Locale.ROOT);
    }

    // ---- escaping ----

    /** URL-encodes for a path or query value: spaces become %20. */
    public static OtString encode(OtString text) {
        return new OtString(urlEncode(text).buffer.toString().replace("+", "%20"));
    }

    /** Form encoding (application/x-www-form-urlencoded): spaces become '+'. */
    public static MutableText urlEncode(OtString text) {
        return new MutableText(URLEncoder.encode(text == null ? "" : text.value, StandardCharsets.UTF_8));
    }

    /** Escapes the chars a URL may not hold as they are (spaces, quotes, non-ASCII ...). */
    public static MutableText escapeUrl(MutableText text) {
        String s = text.buffer.toString();
        StringBuilder out = new StringBuilder(s.length());
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-_.~!*'();:@&=+$,/?#[]%".indexOf(c) >= 0) {
                out.append((char) c);
            } else {
                out.append('%').append(String.format("%02X", c));
            }
        }
        return new MutableText(out.toString());
    }

    /** Escapes &, < and > for XML text. */
    public static String escapeXmlText(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String escape(String text) {
        return escapeXmlText(text);
    }

    /** Escapes text for XML text and attribute values (quotes too). */
    public static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        return escapeXmlText(text).replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The id of a dictionary word as DrmTextParser reads it between "|#" and "#|": base-59 digits,
     * most significant first, each written as the char 64 + digit ('@' is 0). Zero has no digits.
     */
    public static OtString encodeWordId(long id) {
        StringBuilder digits = new StringBuilder();
        while (id > 0) {
            digits.append((char) (64 + (id % 59)));
            id /= 59;
        }
        return new OtString(digits.reverse().toString());
    }
}
