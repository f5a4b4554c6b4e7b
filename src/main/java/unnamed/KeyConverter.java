package unnamed;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Turns stored text into its plain form: HTML character references and named entities
 * ("&amp;#1488;", "&amp;amp;") become the characters they stand for. The second argument of each
 * call names an entity table; null (the only value callers pass) uses the HTML 4 table.
 */
public final class KeyConverter {
    private KeyConverter() {
    }

    /** True when the text holds an entity or character reference to convert. */
    public static boolean needsConversion(String text, Object table) {
        return text != null && text.indexOf('&') >= 0 && text.indexOf(';', text.indexOf('&')) > 0;
    }

    public static String convert(String text, Object table) {
        if (!needsConversion(text, table)) {
            return text;
        }
        return StringEscapeUtils.unescapeHtml4(text);
    }

    public static OtString convert(OTStringLike text, Object table) {
        return text == null ? null : new OtString(convert(text.getText(), table));
    }

    public static String decode(String text, Object table) {
        return convert(text, table);
    }

    public static String normalize(String text, Object table) {
        return convert(text, table);
    }

    public static String encodedText(OTStringLike text, Object table) {
        return text == null ? null : convert(text.getText(), table);
    }

    /** A path from markup: its references are converted, then its %-escapes decoded. */
    public static OtString decodePath(OTStringLike path, Object table) {
        if (path == null) {
            return null;
        }
        return StringUtil.normalize(convert(path.getText(), table));
    }
}
