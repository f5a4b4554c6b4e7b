/*
 * Supports the purchase flow with two helpers: one parses a JSON response into a string-keyed map
 * with Gson and logs every entry through StackLogger, and the other is a flag that is true only
 * until first read.
 */
package quabevio.melvovio.iap.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import unnamed.StackLogger;

public class Util {
	@SuppressWarnings("unchecked")
	private static void dumpMap(Map<String, Object> map) {
		StackLogger.getInstance().printCallerWithMessage(" ----------------------------------------------------------- ");
		StackLogger.getInstance().printCallerWithMessage(" register_subscription result ");
		StackLogger.getInstance().printCallerWithMessage(" ----------------------------------------------------------- ");
		for (Map.Entry<String,Object> item: map.entrySet()) {
			Object value = item.getValue();
			String valStr = "";
			if (value != null) {
				valStr = value.toString(); 
			}
			StackLogger.getInstance().printCallerWithMessage(item.getKey() + " : " + valStr);
		}
		StackLogger.getInstance().printCallerWithMessage(" ----------------------------------------------------------- ");
	}

	/**
	 * Returns true on the first call and stores false with a synchronous commit, so every later
	 * call returns false until the app's preferences are cleared.
	 */
	public static boolean newInstall() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
		boolean newInstall = prefs.getBoolean("NEWINSTALL", true);
		prefs.edit().putBoolean("NEWINSTALL", false).commit();
		return newInstall;
	}

	public static Map<String, Object> parseResponceToMap(String str)
	{
		Type typeOfHashMap = new TypeToken<Map<String, Object>>() { }.getType();
		Gson gson = new Gson();

		// Because the value type is Object, Gson's default mapping turns JSON numbers into Double
		// and nested objects into maps.
		Map<String, Object> retMap = gson.fromJson(str, typeOfHashMap);
		dumpMap(retMap);

		return retMap;
	}

}
