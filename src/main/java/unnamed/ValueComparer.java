/*
 * Compares two JSON value nodes by content. Objects must have the same length and equal values for
 * every left key, compared recursively. Arrays must have the same length, and their elements are
 * matched one to one regardless of order. Scalars must share a type code and then a converted
 * value. Nodes of different kinds, or one null and one not, are unequal, and two nulls are equal.
 */
package unnamed;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class ValueComparer {

    /** Semantically compare two JSON values by content
     * @param value1 A JSON JsonValueNode object
     * @param value2 Another JSON JsonValueNode object
     * @return A value indicating whether the provided objects were considered semantically equal
     */
    public static boolean valuesEqual(JsonValueNode value1, JsonValueNode value2)
    {
        // Each input is tried as all three kinds, and a branch runs only when both sides yield the
        // same kind.
        JsonObjectWrapper left = ComparableObject.asType(value1, JsonObjectWrapper.class);
        JsonArrayList leftItems = ComparableObject.asType(value1, JsonArrayList.class);
        JsonScalarValue leftValue = ComparableObject.asType(value1, JsonScalarValue.class);
        JsonObjectWrapper right = ComparableObject.asType(value2, JsonObjectWrapper.class);
        JsonArrayList rightItems = ComparableObject.asType(value2, JsonArrayList.class);
        JsonScalarValue rightValue = ComparableObject.asType(value2, JsonScalarValue.class);

        if ((left != null) && (right != null)) {
            // Checking length first means the right side cannot hold extra keys, so comparing only
            // the left keys is enough.
            if (left.json.length() != right.json.length()) {
                return false;
            }

            Iterator iterator = left.keys().items.iterator();
            while (iterator.hasNext()) {
                OtString key = (OtString) iterator.next();

                JsonValueNode lhs = left.getValue(key.value);
                JsonValueNode rhs = right.getValue(key.value);
                if( !valuesEqual(lhs, rhs) ) {
                    return false;
                }
            }

            return true;
        }

        if ((leftItems != null) && (rightItems != null)) {
            JSONArray leftArray = leftItems.array;
            int length = leftArray.length();
            JSONArray rightArray = rightItems.array;
            if (length != rightArray.length()) {
                return false;
            }

            // Each right element may be matched only once; order is ignored
            ObjectSet rightInsensitive = new ObjectSet(new Integer[0]);
            for (int i = 0; i < leftArray.length(); ++i) {
                JsonValueNode elem1 = leftItems.getValueAt(i);
                boolean found = false;
                for (int j = 0; j < rightArray.length(); ++j) {
                    Integer index = j;
                    if (!rightInsensitive.set.contains(index) && valuesEqual(elem1, rightItems.getValueAt(j))) {
                        rightInsensitive.add(j);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    return false;
                }
            }

            return true;
        }

        if ((leftValue != null) && (rightValue != null)) {
            // The type code selects the comparison below, and differing codes are unequal.
            int leftSize = leftValue.getValueType();

            if (leftSize != rightValue.getValueType()) {
                return false;
            }

            Object leftRaw = leftValue.value;
            Object rightRaw = rightValue.value;
            switch (leftSize)
            {
                case 2: {
                    // Identical references pass at once; otherwise StringUtils.equals compares
                    // contents and treats two nulls as equal.
                    if (JsonValueConverter.toStringValue(leftRaw) != JsonValueConverter.toStringValue(rightRaw)
                            && !StringUtils.equals(JsonValueConverter.toStringValue(leftRaw), JsonValueConverter.toStringValue(rightRaw))) {
                        return false;
                    }
                    break;
                }

                case 3: {
                    if (JsonValueConverter.toLong(leftRaw) != JsonValueConverter.toLong(rightRaw)) {
                        return false;
                    }
                    break;
                }

                // Type 4 counts as equal without reading the values.
                case 4:
                    break;

                case 5: {
                    if (JsonValueConverter.toDouble(leftRaw) != JsonValueConverter.toDouble(rightRaw)) {
                        return false;
                    }
                    break;
                }

                case 6: {
                    if (JsonValueConverter.toBoolean(leftRaw).booleanValue() != JsonValueConverter.toBoolean(rightValue.value).booleanValue()) {
                        return false;
                    }
                    break;
                }

                // Any other type code is unequal, even when both nodes hold the same value.
                default:
                    return false;
            }
        } else if (value1 != null || value2 != null) {
            return false;
        }
        return true;
    }
}
