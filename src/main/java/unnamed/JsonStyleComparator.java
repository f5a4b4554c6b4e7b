/*
 * Compares two parsed JSON values by structure. isEquivalent unwraps each wrapper's json field,
 * and equivalent walks objects key by key and arrays index by index, calling itself on each pair
 * of children.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Compares style JSON by content: the same keys with equivalent values, whatever their order.
 * Nested objects and arrays are compared the same way and numbers by value, so 1 and 1.0 match.
 */
public final class JsonStyleComparator {

    public static boolean isEquivalent(JsonObjectWrapper lhs, JsonObjectWrapper rhs) {
        return equivalent(lhs.json, rhs.json);
    }

    private static boolean equivalent(Object lhs, Object rhs) {
        if (lhs instanceof JSONObject && rhs instanceof JSONObject) {
            JSONObject left = (JSONObject) lhs;
            JSONObject right = (JSONObject) rhs;
            // Equal sizes, plus every left key being present on the right with an equivalent
            // value, mean the right has no extra keys. That is why the key loop runs in one
            // direction only.
            if (left.length() != right.length()) {
                return false;
            }
            for (Iterator<String> keys = left.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!right.has(key) || !equivalent(left.opt(key), right.opt(key))) {
                    return false;
                }
            }
            return true;
        }
        if (lhs instanceof JSONArray && rhs instanceof JSONArray) {
            JSONArray left = (JSONArray) lhs;
            JSONArray right = (JSONArray) rhs;
            if (left.length() != right.length()) {
                return false;
            }
            for (int i = 0; i < left.length(); i++) {
                if (!equivalent(left.opt(i), right.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (lhs instanceof Number && rhs instanceof Number) {
            // Comparing as double makes Integer 1 equal Double 1.0.
            return ((Number) lhs).doubleValue() == ((Number) rhs).doubleValue();
        }
        // Any other pairing, such as an object against an array or a string against a number,
        // falls to equals, and two nulls match.
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }
}
