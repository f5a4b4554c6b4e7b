/*
 * Keeps a username and password string per user id in CredentialPreferences, using the application
 * context taken from the IoC graph when the store is built. Passwords arrive as JSON objects and
 * are saved as their JSON text, or null.
 */
package unnamed;

import android.content.Context;

import core.otFoundation.application.android.IoC;
import core.otFoundation.settings.otPasswordManager;

public class PasswordStore extends otPasswordManager {
	public final Context context = IoC.Graph().getContext();

	@Override
	public final String getUsername(String userid) {
		CredentialPreferences pref = new CredentialPreferences(this.context, userid);
		return pref.getValue("username");
	}

	@Override
	public final String getPassword(String userid) {
		CredentialPreferences pref = new CredentialPreferences(this.context, userid);
		return pref.getValue("password");
	}

	@Override
	public final boolean storeCredentials(String userid, String user_name, JsonObjectWrapper password) {
		CredentialPreferences pref = new CredentialPreferences(this.context, userid);
		boolean result = pref.putValue("username", user_name);
		String string_password = password == null ? null : password.json.toString();
		// The password is written only when the username write returned true; otherwise false is
		// returned and no password is written.
		return result && pref.putValue("password", string_password);
	}

	@Override
	public final boolean removeAuthentication(JsonObjectWrapper password) {
		// Uses a fixed preferences key instead of a user id and overwrites its password entry with
		// the given JSON text, or null.
		CredentialPreferences pref = new CredentialPreferences(this.context, "token.melvovio.com");
		String string_password = password == null ? null : password.json.toString();
		return pref.putValue("password", string_password);
	}
}
