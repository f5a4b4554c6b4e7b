/*
 * Tracks the user's sign-in state against the bookstore account service, reading credentials
 * through the password manager: a JSON authentication object stored under "token.melvovio.com" and
 * a plain username/password pair under "melvovio.com". login posts a form to the signup,
 * access_token or login endpoint. refreshAccessToken lets one refresh run at a time and queues
 * later callbacks in pendingRefreshes. On resume, stored username/password credentials are sent
 * through login to upgrade them to a token. lock guards the shared flags, queue and listener list,
 * and getInstance registers the instance for lifecycle callbacks.
 */
package core.otFoundation.settings;

import core.otFoundation.application.android.IoC;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

import unnamed.ApiClient;
import unnamed.MelvoVioAuthHeaders;
import unnamed.AppLifecycleObserver;
import unnamed.Callback;
import unnamed.CallbackAdapter2;
import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.EmptyState;
import unnamed.FormBodyBuilder;
import unnamed.FormatUtils;
import unnamed.HttpMethod;
import unnamed.ItemHolder;
import unnamed.JsonObjectWrapper;
import unnamed.DispatchRunnable;
import unnamed.MultiRoleAdapter;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.ResponseHandler;
import unnamed.LoginResultCallback;
import unnamed.ResumeSuspendListener;
import unnamed.SeekableTarget;
import unnamed.SettingsManager;
import unnamed.StringResources;
import unnamed.TokenRefreshHandler;
import unnamed.UrlBuilder2;
import unnamed.WeakReferenceList;

/**
 * Handles authentication centrally. Use IoC.Graph to get an instance.
 */
public class MelvoVioAccountManager  extends ComparableObject implements ResumeSuspendListener {
	/**
	 * Guards lastError, listeners, pendingRefreshes, refreshInProgress and needsTokenUpgrade;
	 * network calls and callbacks run outside it.
	 */
	public final Object lock = new Object();
	public final otPasswordManager passwordManager;
	public final SettingsManager readerSettings;
	public String lastError;
	public final WeakReferenceList listeners;
	public final ObjectList2 pendingRefreshes;
	public boolean refreshInProgress;
	/**
	 * True while username/password credentials exist without an authenticated token object; it
	 * makes isSignedIn and isAccessTokenSupported return false and makes OnResume attempt a login.
	 */
	public boolean needsTokenUpgrade;

	/**
	 * Throws otArgumentNullException when either dependency is missing; needsTokenUpgrade is
	 * computed last because hasStoredCredentials reads passwordManager, which must already be
	 * assigned.
	 */
	public MelvoVioAccountManager() {
		// Forces otPasswordManager's static initialization
		int passwordManagerInit = otPasswordManager.ZERO;
		otPasswordManager passMan = IoC.Graph().getPasswordManager();
		SettingsManager readerSettings = SettingsManager.getInstance();

		if( passMan == null )
			throw new otArgumentNullException("passwordManager");
		this.passwordManager = passMan;

		if( readerSettings == null )
			throw new otArgumentNullException("readerSettings");
		this.readerSettings = readerSettings;

		this.lastError = null;
		this.listeners = new WeakReferenceList(SeekableTarget.class);
		this.pendingRefreshes = new ObjectList2(ItemHolder.class);
		this.refreshInProgress = false;

		boolean hasCredentials = hasStoredCredentials();
		needsTokenUpgrade = hasCredentials;
	}

	public static MelvoVioAccountManager instance;
	/**
	 * The first call takes the instance from the IoC graph and registers it with
	 * AppLifecycleObserver so OnResume runs; later calls return the cached field.
	 */
	public static MelvoVioAccountManager getInstance() {
		if( instance == null )
		{
			instance = IoC.Graph().AccountManager();
			AppLifecycleObserver.getInstance().addListener( instance );
		}
		return instance;
	}

	public final void addListener(SeekableTarget listener) {
		synchronized( lock ) {
			// addIfAbsent ignores a listener that is already registered.
			this.listeners.addIfAbsent(listener);
		}
	}

	/**
	 * A value indicating whether the current credentials have been authenticated
	 * with the server by a previous call to login.
	 */
	public final boolean isAuthenticated() {
		// Also true when only username/password credentials are stored, so this can hold while
		// isSignedIn is still false.
		if( this.hasStoredCredentials() )
			return true;
		JsonObjectWrapper auth = passwordManager.getAuthentication();
		return auth != null && auth.isBooleanValue(otPasswordManager.KEY_AUTHENTICATION);
	}

	/**
	 * Whether the user is currently signed in with an authentication token obtained
	 * from a previous login request.
	 */
	public final boolean isSignedIn() {
		// Only the flag read is locked; the authentication object is read afterwards without the
		// lock.
		synchronized( lock ) {
			if( needsTokenUpgrade )
				return false;
		}
		JsonObjectWrapper auth = passwordManager.getAuthentication();
		return auth != null && auth.isBooleanValue(otPasswordManager.KEY_AUTHENTICATION );
	}

	/**
	 * Whether requests may declare that they accept access tokens: not while stored legacy
	 * credentials still wait for their upgrade to a token.
	 */
	public final boolean isAccessTokenSupported() {
		synchronized( lock ) {
			return !needsTokenUpgrade;
		}
	}

	/**
	 * Gets the error message returned by the last login request.
	 */
	public final String getErrorMessage() {
		String result;
		synchronized( lock )
		{
			result = this.lastError;
		}
		// Four known server error codes map to localized strings; any other value, including null,
		// is returned unchanged.
		if (result == "existing email" || StringUtils.equals(result, "existing email"))
			result = StringResources.localizer.getStringResource("account_email_address_in_use");
		else if (result == "invalid email" || StringUtils.equals(result, "invalid email"))
			result = StringResources.localizer.getStringResource("account_invalid_email_address_02");
		else if (result == "invalid credentials" || StringUtils.equals(result, "invalid credentials"))
			result = StringResources.localizer.getStringResource("account_bad_account_credentials");
		else if (result == "missing email or password" || StringUtils.equals(result, "missing email or password"))
			result = StringResources.localizer.getStringResource("account_invalid_credentials");

		return result;
	}

	public final long getUserId() {
		long result;
		JsonObjectWrapper auth = passwordManager.getAuthentication();
		// Falls back to a string setting parsed as a leading number when the token object has no
		// positive user_id; if neither source exists the result stays 0.
		result = auth != null ? auth.getLong(otPasswordManager.KEY_USER_ID) : 0;
		if( result <= 0 )
		{
			OtString id = SettingsManager.getInstance().readString(1232, null);
			if( id != null )
				result = FormatUtils.parseLeadingLong(id.value);
		}
		return result;
	}

	public final void login(OtString email, final OtString password, boolean createAccount, int newsletterSignupLevel, OtString firstName, final LoginResultCallback callback) {
		final OtString finalEmail = email;
		final long ExistingUserId = this.getUserId();
		// Empty email or password returns without a request and without invoking the callback.
		if( (email.value.length() <= 0) || (password.value.length() <= 0) )
		{
			return;
		}

		otLogger.Instance().LogInfo("Account manager attempting login", "Auth");
		// Bundles this manager, the email, the user id read before the request and the caller's
		// callback; CallbackAdapter2 hands the response to it.
		final DispatchRunnable multiCallback = new DispatchRunnable(this, finalEmail, ExistingUserId, callback);
		String url;
		// Signup wins when createAccount is set; otherwise an email matching the stored account
		// username, ignoring case, uses the access_token endpoint and anything else uses
		// account_login.
		if( createAccount )
		{
			url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/account", "/account_signup");
		}
		else if( getStoredAccessToken().equalsIgnoreCase(finalEmail) )
		{
			url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/account", "/access_token");
		}
		else
		{
			url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/account", "/account_login");
		}

		FormBodyBuilder form = new FormBodyBuilder(true);
		new EmptyState();
		String newsletterValue;
		String newsletterKey;
		// Level 1 sends implicit_newsletter_consent=yes, level 2 subscribe_to_newsletter=yes,
		// level 3 subscribe_to_newsletter=no; any other level adds no newsletter field.
		// addStringParam takes the value before the key.
		if( newsletterSignupLevel == 1 )
		{
			newsletterValue = "yes";
			newsletterKey = "implicit_newsletter_consent";
		}
		else if( newsletterSignupLevel == 2 || newsletterSignupLevel == 3 )
		{
			if( newsletterSignupLevel == 2 )
				newsletterValue = "yes";
			else
				newsletterValue = "no";
			newsletterKey = "subscribe_to_newsletter";
		}
		else
		{
			newsletterValue = null;
			newsletterKey = null;
		}

		if( newsletterValue != null && newsletterKey != null )
			form.addStringParam(newsletterValue, newsletterKey);
		// first_name is sent only on signup and only when non-empty.
		if( createAccount && firstName != null && firstName.value.length() > 0 )
			form.json.put("first_name", firstName);
		MutableText user = new MutableText("user");
		// email and pass are written after opening a "user" object in the JSON body.
		form.json.beginObject(user);
		form.json.put("email", finalEmail);
		form.json.put("pass", password);
		// Every login also declares token support and sends the device display name as install_id.
		form.addLongParam(1L, "supportsAccessToken");
		form.addStringParam(otDevice.getInstance().getDisplayName(), "install_id");

		ApiClient client = new ApiClient();
		client.sendAsync(url, form, 0, new CallbackAdapter2(this, multiCallback, 24));
	}

	public final void refreshAccessToken(Callback callback) {
		otLogger logger = otLogger.Instance();
		logger.LogInfo("Account manager refreshing access token", "Auth");

		boolean needUpgrade;
		synchronized( lock )
		{
			JsonObjectWrapper auth = passwordManager.getAuthentication();
			// When the stored object flags its refresh token as invalid, no request is sent:
			// TokenRefreshHandler runs as a task and the in-progress flag is left untouched.
			needUpgrade = auth != null && auth.isBooleanValue("refresh_token_invalid");

			if( needUpgrade )
			{
				otTask.Run(new TokenRefreshHandler(this, callback));
				return;
			}

			// we need to refresh the token for real.
			else
			{
				// A second caller arriving while a refresh is marked in progress is queued instead
				// of sending a duplicate request.
				if( this.refreshInProgress )
				{
					logger.LogDebug("Account manager queueing token refresh request", "Auth");
					ItemHolder holder = new ItemHolder();
					holder.callback = callback;
					this.pendingRefreshes.addItem(holder);
					return;
				}
				else
				{
					this.refreshInProgress = true;
				}
			}
		}

		JsonObjectWrapper auth = passwordManager.getAuthentication();
		String refreshToken = auth != null ? auth.getString(otPasswordManager.KEY_REFRESH_TOKEN) : null;
		OtString refreshTokenString = refreshToken == null ? null : new OtString(refreshToken);
		// A POST to refresh_token needs a non-empty stored refresh token; the handler created here
		// receives the response through CallbackAdapter2.
		if( refreshTokenString != null && refreshTokenString.value.length() > 0 )
		{
			logger.LogInfo("Account manager sending token refresh request", "Auth");
			JsonObjectWrapper auth2 = passwordManager.getAuthentication();
			otPasswordManager.logAuthDetails("loaded from keychain before attempting refresh", auth2 );

			final TokenRefreshHandler handler = new TokenRefreshHandler(this, callback);
			String url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/account", "/refresh_token");
			final ApiClient client = new ApiClient();
			final MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(HttpMethod.POST, url, 1);
			request.applyRequest(new FormBodyBuilder(true));
			request.setBearerToken(true);
			client.enqueue(request, new CallbackAdapter2(this, handler, 25));
		}
		else
		{
			// Without a refresh token the caller gets null first, then the queue is copied,
			// cleared and the flag reset under lock, and queued callbacks also get null after the
			// lock is released.
			logger.LogWarning("Account manager failed to refresh access token - no response", "Auth");
			callback.invoke(null);
			ObjectArray pendingRefreshes;
			synchronized (lock) {
				pendingRefreshes = this.pendingRefreshes.toTypedList();
				this.pendingRefreshes.Clear();
				this.refreshInProgress = false;
			}
			Iterator iterator = pendingRefreshes.iterator();
			while (iterator.hasNext()) {
				ItemHolder item = (ItemHolder) iterator.next();
				logger.LogDebug("Account manager fulfilling queued access token refresh request with null response", "Auth");
				item.callback.invoke(null);
			}
		}
	}

	/**
	 * Static because it needs no stored state: it posts only the email to forgot_password and
	 * passes the reply to ResponseHandler with the caller's callback.
	 */
	public static void requestPasswordReset(final OtString email, final Callback callback) {
		FormBodyBuilder req = new FormBodyBuilder(false);
		req.addStringParam( email.value, "email" );
		ApiClient client = new ApiClient();
		String url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/account", "/forgot_password");
		client.sendAsync(url, req, 0, new ResponseHandler( 0, callback ));
	}

	public final OtString getStoredAccessToken()
	{
		// Returns a username, not a token: the "token.melvovio.com" entry's username if non-empty,
		// else the "melvovio.com" username.
		String username = this.passwordManager.getUsername( "token.melvovio.com" );
		String result = username == null || username.length() == 0 ? this.passwordManager.getUsername("melvovio.com") : username;
		return new OtString( result );
	}

	/**
	 * True only for credentials awaiting upgrade: no authenticated token object, but both the
	 * "melvovio.com" username and password are non-empty.
	 */
	public final boolean hasStoredCredentials() {
		JsonObjectWrapper auth = passwordManager.getAuthentication();
		boolean authenticated = auth != null && auth.isBooleanValue(otPasswordManager.KEY_AUTHENTICATION);

		if( !authenticated )
		{
			String username = passwordManager.getUsername("melvovio.com");
			String password = passwordManager.getPassword("melvovio.com");

			if( username != null && username.length() > 0 && password != null && password.length() > 0 )
				return true;
		}
		return false;
	}

	@Override
	public final void OnSuspend(CancelToken cancelToken) {
	}

	@Override
	public final void OnResume() {
		boolean needsUpgrade;
		synchronized( lock ) {
			needsUpgrade = this.needsTokenUpgrade;

		}
		// With no token username stored, getStoredAccessToken returns this same username, so login
		// takes the access_token endpoint with no newsletter fields. needsTokenUpgrade is not
		// cleared here, so each resume retries while it stays set.
		if( needsUpgrade )
		{
			otLogger.Instance().LogDebug("Account manager upgrading to token", "Auth");
			String username = passwordManager.getUsername("melvovio.com");
			String password = passwordManager.getPassword("melvovio.com");
			this.login(new OtString(username), new OtString(password), false, 0, null, new MultiRoleAdapter(20));
		}
	}
}
