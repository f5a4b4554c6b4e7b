/*
 * Wraps a JSONArray behind JsonValueNode. The index getters wrap single elements, the add methods
 * append values with null stored as JSONObject.NULL, and getValueNode converts every element into
 * a nested ObjectList.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter exposing an org.json JSONArray as a JsonValueNode; the wrapped array is shared, not
 * copied, so mutations show through to whoever passed it in.
 */
public final class JsonArrayList extends ComparableObject implements JsonValueNode {
    public final JSONArray array;

    @Override
    public String toJsonString() {
        return this.array.toString();
    }

    @Override
    public int getValueType() {
        return 1;
    }

    @Override
    public Object ToJsonValue() {
        return this.array;
    }

    public JsonArrayList() {
        this(new JSONArray());
    }

    /**
     * The long index is narrowed to int. A missing index or an explicit null both report isNull,
     * so either gives a wrapped JSONObject.NULL. A JSONException gives an empty JsonObjectWrapper.
     */
    public final JsonValueNode getValueAt(long i) {
        JSONArray jsonArray = this.array;
        try {
            if (jsonArray.isNull((int) i)) {
                return JsonParser.wrap(JSONObject.NULL);
            }
            return JsonParser.wrap(jsonArray.get((int) i));
        } catch (JSONException e) {
            return new JsonObjectWrapper();
        }
    }

    public final void addString(String str) {
        JSONArray jSONArray = this.array;
        if (str == null) {
            jSONArray.put(JSONObject.NULL);
        } else {
            jSONArray.put(str);
        }
    }

    public final void addValue(JsonValueNode jsonConvertible2) {
        JSONArray jSONArray = this.array;
        if (jsonConvertible2 == null) {
            jSONArray.put(JSONObject.NULL);
        } else {
            // Stores the node's raw JSON value, so a wrapper stores its underlying JSONObject or
            // JSONArray and no copy is made.
            jSONArray.put(jsonConvertible2.ToJsonValue());
        }
    }

    public JsonArrayList(JSONArray jSONArray) {
        this.array = jSONArray;
    }

    public final void addObject(JsonObjectWrapper jsonObjectWrapper) {
        JSONArray jSONArray = this.array;
        if (jsonObjectWrapper == null) {
            jSONArray.put(JSONObject.NULL);
        } else {
            jSONArray.put(jsonObjectWrapper.json);
        }
    }

    /**
     * Returns null when the element is missing or is not a JSON object, because getJSONObject
     * throws and the exception is swallowed.
     */
    public final JsonObjectWrapper getObjectAt(long i) {
        try {
            JSONObject jSONObject = this.array.getJSONObject((int) i);
            if (jSONObject != null) {
                return new JsonObjectWrapper(jSONObject);
            }
        } catch (JSONException unused) {
        }
        return null;
    }

    @Override
    public final ComparableObject getValueNode() {
        JSONArray jsonArray = this.array;
        try {
            int length = jsonArray.length();
            ComparableObject[] comparableObjectArr = new ComparableObject[length];
            for (int i = 0; i < length; i++) {
                comparableObjectArr[i] = JsonParser.wrap(jsonArray.get(i)).getValueNode();
            }
            return new ObjectList(comparableObjectArr);
        } catch (JSONException unused) {
            return null;
        }
    }
}
