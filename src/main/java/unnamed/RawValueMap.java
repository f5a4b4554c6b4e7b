package unnamed;

import java.util.regex.Pattern;

/**
 * The values of a data string of "key:value" entries joined by "|", as otWebTextView writes it
 * ("Class:name|int:2|ProdId:123|BlockHash:ab12|WordIndex:5"): a whole number is read as a
 * LongValue, any other value as an OtString.
 */
public final class RawValueMap extends ComparableObject {
    public final TypedMap values = new TypedMap(Object.class);

    /**
     * Adds the entries of text; null separators stand for "|" between entries and ":" between key
     * and value. Entries without a key are skipped.
     */
    public final void Parse(OtString text, String entrySeparator, String keySeparator) {
        if (text == null) {
            return;
        }
        String entries = entrySeparator == null ? "|" : entrySeparator;
        String keys = keySeparator == null ? ":" : keySeparator;
        for (String entry : text.value.split(Pattern.quote(entries))) {
            int at = entry.indexOf(keys);
            if (at <= 0) {
                continue;
            }
            String value = entry.substring(at + keys.length());
            Object parsed;
            try {
                parsed = new LongValue(Long.parseLong(value));
            } catch (NumberFormatException e) {
                parsed = new OtString(value);
            }
            values.put(entry.substring(0, at), parsed);
        }
    }

    /** The value read for key; null when the text had none. */
    public final Object Get(String key) {
        return values.getValue(key);
    }
}
