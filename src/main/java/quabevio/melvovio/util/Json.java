/*
 * Reads one string value from a JSON text, returning null if anything fails.
 */
package quabevio.melvovio.util;

import org.json.JSONObject;

public class Json
{
	public static String get(String jsonString, String key)
	{
		// The text is parsed again on every call. Any Throwable, such as unparsable text or a
		// missing key, prints its stack trace and makes the method return null.
		try { return new JSONObject(jsonString).getString(key); }
		catch (Throwable t) { t.printStackTrace(); return null; }
	}
}
