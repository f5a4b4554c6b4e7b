/*
 * Singleton that reads a string resource in English whatever the app's current locale. It copies
 * the main activity's configuration, sets that copy's locale to en, and reads the text through a
 * context built from it; a null CharSequence gives null.
 */
package quabevio.melvovio.fragments.util;

import android.content.Context;
import android.content.res.Configuration;

import quabevio.melvovio.util.ActivityManager;

import java.util.Locale;

/**
 * EnglishResourceGetter to get resource in English
 */

public class EnglishResourceGetter {

	private static final EnglishResourceGetter ourInstance = new EnglishResourceGetter();

	public static EnglishResourceGetter getInstance() {
		return ourInstance;
	}

	private EnglishResourceGetter() {
	}

	/**
	 * gets the English text
	 * @param id - resource ID
	 * @return text in English
	 */
	public String getEnglishTextForID(int id) {
		Context context 	= ActivityManager.Instance().GetAsQuabeVioMainActivity();
		// Copied so that the activity's own configuration is left unchanged.
		Configuration conf 	= new Configuration(context.getResources().getConfiguration());
		conf.setLocale(new Locale("en"));
		Context localContext = context.createConfigurationContext(conf);
		CharSequence temp 	= localContext.getText(id);
		if (temp == null)
			return null;
		return temp.toString();
	}
}
