/*
 * Serves as the EventLogger.Logger by forwarding each exception, message and key/value pair
 * directly to CrashlyticsDelegate. start and stop do nothing, so no setup call or call order is
 * required.
 */
package quabevio.melvovio.logging;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;

import core.otFoundation.application.android.EventLogger;
import core.otFoundation.exception.otException;

/**
 * Default logger that forwards exceptions, messages and keys to Crashlytics.
 */
public class DefaultLogger implements EventLogger.Logger {

    @Override
    public void logException(otException e) {
        CrashlyticsDelegate.Companion.logException(e);
    }

    @Override
    public void logExceptionWithMessage(String msg) {
        // The message is recorded only as a log line; no exception object is created for it.
        CrashlyticsDelegate.Companion.log(msg);
    }

    @Override
    public void logExceptionKeyValue(String key, String value) {
        // Stores the pair as a custom string key that later crash reports carry.
        CrashlyticsDelegate.Companion.setString(key, value);
    }

    @Override
    public void start() {
        // nothing no op
    }

    @Override
    public void stop() {
        // nothing no op
    }
}
