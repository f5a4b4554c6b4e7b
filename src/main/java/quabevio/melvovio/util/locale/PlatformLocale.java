/*
 * Eager singleton whose checks test the default Locale's language code for a two-letter substring,
 * reading the default anew on each call so a changed default is seen at once.
 */
package quabevio.melvovio.util.locale;

import java.util.Locale;

public class PlatformLocale {

	private static final PlatformLocale ourInstance = new PlatformLocale();

	private PlatformLocale() {
	}

	public static PlatformLocale getInstance() {
		return ourInstance;
	}

	public boolean English() {
		return Locale.getDefault().getLanguage().contains("en");
	}

	public boolean German() {
		return Locale.getDefault().getLanguage().contains("de");
	}

	public boolean Portuguese() {

		return Locale.getDefault().getLanguage().contains("pt");
	}

	public boolean Spanish() {

		return Locale.getDefault().getLanguage().contains("es");
	}

	/**
	 * Portuguese is checked only when Spanish is false.
	 */
	public boolean SpanishOrPortuguese() {
		return Spanish() || Portuguese();
	}
}
