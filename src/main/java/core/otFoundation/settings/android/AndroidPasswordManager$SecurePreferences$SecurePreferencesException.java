package core.otFoundation.settings.android;

/**
 * Unchecked wrapper, so a caught checked failure can be rethrown without changing any method
 * signature; the original error is kept as the cause.
 */
public class AndroidPasswordManager$SecurePreferences$SecurePreferencesException extends RuntimeException {

    public AndroidPasswordManager$SecurePreferences$SecurePreferencesException(Throwable e) {
        super(e);
    }
}
