/*
 * Wraps an org.json JSONObject with put and get methods that never pass on a JSONException. The
 * puts swallow the exception, and the getters return null or 0 for missing or mistyped keys. A
 * null object, array, string or value argument is stored as JSONObject.NULL, so the key stays
 * present. Nested arrays and objects are rewrapped on read, and getValueNode converts the tree
 * into a ValueHashTable through each child's own getValueNode.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectWrapper extends ComparableObject implements JsonValueNode {
	/**
	 * This is the live backing object: puts change it, and ToJsonValue and toJsonString expose it
	 * directly.
	 */
	public final JSONObject json;

	public JsonObjectWrapper() {
		this(new JSONObject());
	}


	public JsonObjectWrapper(JSONObject src) {
		json = src;
	}

	public void putBoolean(String name, boolean value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {

		}
	}

	/**
	 * The value comes before the name here, unlike in putBoolean, putString and putDouble.
	 */
	public void putInt(int value, String name) {
		try {
			json.put(name, value);
		} catch (JSONException e) {

		}
	}

	public void putLong(long value, String name) {
		try {
			json.put(name, value);
		} catch (JSONException e) {

		}
	}

	/**
	 * Stored as decimal text, e.g. 42 becomes "42"; getLong converts it back through
	 * JsonValueConverter.toLong.
	 */
	public void putLongAsString(long value, String name) {
		putString(name, Long.toString(value));
	}

	public void putString(String name, String value) {
		try {
			if (value==null) {
				json.put(name, JSONObject.NULL);
			} else json.put(name, value);
		} catch (JSONException e) {

		}
	}

	public void putArray(String name, JsonArrayList value) {
		try {
			if (value==null) {
				json.put(name, JSONObject.NULL);
			} else json.put(name, value.array);
		} catch (JSONException e) {

		}
	}

	public void putObject(String name, JsonObjectWrapper value) {
		try {
			if (value==null) {
				json.put(name, JSONObject.NULL);
			} else json.put(name, value.json);
		} catch (JSONException e) {

		}
	}

	/**
	 * Stores whatever the node's ToJsonValue returns, e.g. the backing JSONObject for a
	 * JsonObjectWrapper.
	 */
	public void putValue(String name, JsonValueNode value) {
		try {
			if (value==null) {
				json.put(name, JSONObject.NULL);
			} else json.put(name, value.ToJsonValue());
		} catch (JSONException e) {

		}
	}

	public void putDouble(String name, double value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {

		}
	}

	/**
	 * getJSONObject throws JSONException when the key is missing or is not an object; that case is
	 * caught and returned as null.
	 */
	public JsonObjectWrapper getObject(String name) {
		try
		{
			JSONObject jsonObject = json.getJSONObject(name);
			if( jsonObject == null || jsonObject == JSONObject.NULL )
				return null;

			return new JsonObjectWrapper(jsonObject);
		}
		catch (JSONException error)
		{
			return null;
		}
	}

	public String getString(String name) {
		// opt gives null for a missing key, so this method returns null and getInt and getLong
		// return 0.
		Object value = json.opt(name);
		if (value != null)
			return JsonValueConverter.toStringValue(value);
		
		return null;
	}

	public int getInt(String name) {
		Object value = json.opt(name);
		if (value != null)
			return (int) JsonValueConverter.toLong (value);

		return 0;
	}

	public long getLong(String name) {
		Object value = json.opt(name);
		if (value != null)
			return JsonValueConverter.toLong (value);
	
		return 0;
	}

	public JsonArrayList getArray(String name) {
		try
		{
			JSONArray value = json.getJSONArray(name);
			if( value == null || value == JSONObject.NULL )
				return null;

			return new JsonArrayList(value);
		}
		catch (JSONException error)
		{
			return null;
		}
	}
	
	public JsonValueNode getValue(String name) {
		try {
			// A missing key returns null, while a key that is present but holds JSON null is
			// wrapped through JsonParser.wrap.
			if (json.has(name)) {
				Object value = json.get(name);
				if (value == null)
					value = JSONObject.NULL;
				
				return JsonParser.wrap(value);
			}
		} catch (JSONException error) {
		
		}
		
		return null;
	}

	public boolean isBooleanValue(String key) {
		Object boolValue = json.opt( key );
		// A missing key reads as false.
		return boolValue != null && JsonValueConverter.toBoolean(boolValue);
	}

	public ElementList keys() {
		ElementList obKeys = new ElementList();
		Iterator<String> keys = this.json.keys();

		while (keys.hasNext()) {
			obKeys.add( new OtString( keys.next() ) );
		}
		return obKeys;
	}

	@Override
	public Object ToJsonValue() {
		return this.json;
	}

	@Override
	public ComparableObject getValueNode() {
		// Every key from keys() is looked up with getValue and converted recursively; this relies
		// on getValue returning non-null for keys the object reports.
		ValueHashTable result = new ValueHashTable();
		
		ObjectList allKeys = keys();
		for (int i=0;i<allKeys.items.size(); i++) {
			OtString key = (OtString)allKeys.getItem(i);
			JsonValueNode value = getValue(key.value);
			result.put(key, value.getValueNode());
		}
		
		return result;
	}


	@Override
	public String toJsonString() {
		return this.json.toString();
	}


	@Override
	public int getValueType() {
		// An object node reports 0 as its value type.
		return 0;
	}
}
