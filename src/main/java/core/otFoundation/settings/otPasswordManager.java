/*
 * Abstract credential store keyed by server name: subclasses supply username/password lookup,
 * storing and removal, and this base builds on them. getAuthentication parses the password stored
 * under "token.melvovio.com" as the JSON authentication object, whose field names are the KEY_
 * constants. logAuthDetails logs only the last dot-separated segment of each stored token for
 * diagnostics.
 */
package core.otFoundation.settings;

import core.otFoundation.logging.otLogger;

import unnamed.ComparableObject;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.MemoryLruCache;
import unnamed.ObjectList;
import unnamed.OtString;

/**
 * Provides mechanisms for saving user credentials in secure local storage.
 */
public abstract class otPasswordManager extends ComparableObject {
	/**
	 * Assigned in the static block, so reading it forces class initialization.
	 */
	public final static int ZERO;
	public final Object lock = new Object();

	static {
		ZERO = 0;
		new MemoryLruCache();
	}

	public otPasswordManager() {
	}

	public final String getUserName(String server) {
		return getUsername(server);
	}

	public abstract String getUsername(String server);

	public abstract String getPassword(String server);

	public static void logAuthDetails(final String prefix, final JsonObjectWrapper auth) {
		String accessSignature = "<unknown>";
		String refreshSignature = "<unknown>";

		// Tokens are split on "." and only the third part is logged when there are exactly three,
		// so full tokens never reach the log; other counts log the part count, and a null object
		// logs "<unknown>" for both.
		if (auth != null) {
			OtString token = new OtString(auth.getString(KEY_AUTHENTICATION_TOKEN));
			ObjectList parts = token.splitByString(".");
			if (parts.items.size() == 3)
				accessSignature = ((OtString) parts.getItem(2L)).value;
			else
				accessSignature = String.format("<error parsing, %d parts>", parts.items.size());

			OtString refreshToken = new OtString(auth.getString(KEY_REFRESH_TOKEN));
			ObjectList refreshParts = refreshToken.splitByString(".");
			if (refreshParts.items.size() == 3)
				refreshSignature = ((OtString) refreshParts.getItem(2L)).value;
			else
				refreshSignature = String.format("<error parsing, %d parts>", refreshParts.items.size());
		}

		String info = String.format("Auth object details, %1$s: access signature '%2$s', refresh signature '%3$s'", prefix, accessSignature, refreshSignature);
		otLogger.Instance().LogInfo(info, "Auth");
	}

	/**
	 * Stores the account credentials in secure storage.
	 *
	 * @param email    The email of the account.
	 * @param password The password of the account.
	 */
	public abstract boolean storeCredentials(String email, String password, JsonObjectWrapper auth);

	/**
	 * Removes account information from secure storage.
	 */
	public abstract boolean removeAuthentication(JsonObjectWrapper existingAuth);

	/**
	 * Returns an object representing the JSON-encoded authentication data,
	 * or null if none is stored.
	 */
	public final JsonObjectWrapper getAuthentication() {
		JsonObjectWrapper result = null;
		// The authentication object is kept as the password of the "token.melvovio.com" entry;
		// with nothing stored there the result is null.
		String token = this.getPassword("token.melvovio.com");
		if (token != null)
			result = ComparableObject.asType(JsonParser.parse(token), JsonObjectWrapper.class);
		return result;
	}

	public static final String KEY_AUTHENTICATION = "authenticated";
	public static final String KEY_REFRESH_TOKEN = "refresh_token";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_AUTHENTICATION_TOKEN = "authentication_token";
}
