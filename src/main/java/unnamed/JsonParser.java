/*
 * Turns a JSON string into a JsonValueNode tree: parse reads the first value with JSONTokener, and
 * wrap picks the node type by the parsed value's class.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser
{
  public static JsonValueNode parse(String json)
  {
    if (json == null)
      {
        throw new otArgumentNullException("string to parse can't be null");
      }

    JsonValueNode root;

    try
      {
        Object value;

        // An empty string is not parsed but wrapped as a scalar empty string; malformed text
        // yields null instead of throwing.
        if (json.length() == 0)
          {
            value = json;
          }
        else
          {
            value = new JSONTokener(json).nextValue();
          }
        root = wrap(value);
      }
    catch (JSONException ex)
      {
        root = null;
      }
    return root;
  }

  public static JsonValueNode wrap(Object input)
  {
    if (input == null)
      {
        // Null becomes a scalar holding JSONObject.NULL, never a null node.
        return new JsonScalarValue(JSONObject.NULL);
      }
    if (input instanceof JSONObject)
      {
        return new JsonObjectWrapper((JSONObject) input);
      }
    if (input instanceof JSONArray)
      {
        return new JsonArrayList((JSONArray) input);
      }
    return new JsonScalarValue(input);
  }
}
