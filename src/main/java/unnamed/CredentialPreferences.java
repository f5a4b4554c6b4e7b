package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The credentials of one user id, kept in a private preference set named after that id.
 */
public final class CredentialPreferences {
	public final SharedPreferences preferences;

	public CredentialPreferences(Context context, String userid) {
		this.preferences = context.getSharedPreferences(userid, Context.MODE_PRIVATE);
	}

	public final String getValue(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * A null value removes the key. Returns whether the write reached storage.
	 */
	public final boolean putValue(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		return editor.commit();
	}
}
