/*
 * Builds consent settings from a JSON response and keeps one shared instance. parseConsentSettings
 * reads the newsletter option, the disclaimer's required flag and the reported country.
 * getInstance lazily fills the shared instance by parsing null, which yields defaults.
 * fetchConsentSettings answers from the shared instance once loaded is set; until then it enqueues
 * an API request and hands the callback to the response handler. Both static fields are read under
 * lock.
 */
package unnamed;

import core.otFoundation.device.otDevice;
import core.otFoundation.localization.otLocalizedString;

public class ConsentSettings extends ComparableObject
{

	/**
	 * Shared instance, created by getInstance under lock and handed to callbacks once loaded is
	 * true.
	 */
	public static ConsentSettings instance = null;

	public static boolean loaded = false;

	public static final Object lock = new Object();

	public LocalizedLabel policy;

	public boolean required;

	public String countryCode;


	public ConsentSettings()
	{
		this.policy = null;

		this.required = false;

		this.countryCode = null;

		return;
	}


	/**
	 * Every lookup checks its parent first, so a null root or missing keys give policy null,
	 * required true and countryCode null.
	 */
	public static ConsentSettings parseConsentSettings(final JsonObjectWrapper root)
	{
		final JsonObjectWrapper object;
		if (root == null) object = null;
		else object = root.getObject("account_options");

		final JsonObjectWrapper object2;
		if (root == null) object2 = null;
		else object2 = root.getObject("religious_disclaimer");

		JsonObjectWrapper object3;
		if (object == null) object3 = null;
		else object3 = object.getObject("newsletter");

		otLocalizedString stringUsingFallbackLanguage;
		if (object3 == null) stringUsingFallbackLanguage = null;
		else stringUsingFallbackLanguage = otLocalizedString.WithJson(object3.getValue("legal"));

		boolean isBooleanValue;
		if (object3 == null) isBooleanValue = false;
		else isBooleanValue = object3.isBooleanValue("explicit");

		otLocalizedString stringUsingFallbackLanguage2;
		if (object3 == null) stringUsingFallbackLanguage2 = null;
		else stringUsingFallbackLanguage2 = otLocalizedString.WithJson(object3.getValue("label"));

		// b is true only when the label localizes to a non-empty string.
		boolean b = false;
		if (stringUsingFallbackLanguage2 != null)
		{
			final String string = stringUsingFallbackLanguage2.GetString();

			if (!OtString.isNullOrEmpty(string)) b = true;
		}
		final LocalizedLabel policy;
		// An explicit option is kept only when it has a visible label, but a non-explicit one is
		// kept even without a label. Example: explicit true with an empty label gives policy null.
		if (object3 != null && (!isBooleanValue || b))
		{
			policy = new LocalizedLabel();

						policy.enabled = isBooleanValue;


						policy.isModified = object3.isBooleanValue("default");

						policy.label = stringUsingFallbackLanguage;
		}
		else policy = null;

		final ConsentSettings consentSettings = new ConsentSettings();

		consentSettings.policy = policy;

		boolean booleanValue;
		// Without a disclaimer object, consent is treated as required.
		if (object2 == null) booleanValue = true;
		else booleanValue = object2.isBooleanValue("required");

		consentSettings.required = booleanValue;

		String string2;
		if (root == null) string2 = null;
		else string2 = root.getString("ip_country");

		consentSettings.countryCode = string2;

		return consentSettings;
	}


	public static ConsentSettings getInstance()
	{
		synchronized (ConsentSettings.lock)
		{
			// Parsing null builds the defaults: no policy, required true and no country.
			if (ConsentSettings.instance == null) ConsentSettings.instance = parseConsentSettings(null);

			return ConsentSettings.instance;
		}
	}


	public static void fetchConsentSettings(final Callback callback)
	{
		boolean loaded;
		synchronized (ConsentSettings.lock)
		{ loaded = ConsentSettings.loaded; }

		// Before loading, the settings are requested from the server and the callback goes to the
		// response handler instead of being invoked here.
		if (!loaded)
		{
			String joinVarargs = OtString.joinVarargs("", "https://", "privacy.app.example", "/api/v1", "/consent", "/location/settings");

			final String installId = otDevice.getInstance().getInstallId2();

			// When the device returns an install id, it is appended as the country query
			// parameter.
			if (installId != null) joinVarargs = String.format("%1$s?country=%2$s", joinVarargs, installId);

			final ApiClient apiClient = new ApiClient();

			final MelvoVioAuthHeaders apiRequest = new MelvoVioAuthHeaders(joinVarargs, 0);

			apiClient.enqueue(apiRequest, new ResponseHandler(3, callback));

			return;
		}

		// Once loaded, the callback runs synchronously on the calling thread with the shared
		// instance.
		callback.invoke(ConsentSettings.instance);
	}
}
