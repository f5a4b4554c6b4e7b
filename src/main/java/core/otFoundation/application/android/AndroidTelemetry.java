package core.otFoundation.application.android;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.exception.otException;

/** Delegates to the EventLogger. */
public class AndroidTelemetry extends otTelemetry
{
    /**
     * Logs an exception event
     * @param exception Exception to log
     */
    public static void LogException(final otException exception)
    {
        // Does nothing while EventLogger has no logger set.
        EventLogger.logException(exception);
    }

    /**
     * Adds a custom key-value pair to the exception event's context
     * @param key String containing the key name
     * @param value String containing the value for the key
     */
    public static void LogExceptionKeyValue(final String key, final String value)
    {
        // The pair goes to whatever logger EventLogger holds; with none set it is dropped.
        EventLogger.logExceptionKeyValue(key, value);
    }

    /**
     * Logs the exception with a custom message
     * @param message descriptor of this exception
     */
    public static void LogExceptionMessage(final String message)
    {
        // Dropped when EventLogger has no logger set.
        EventLogger.logExceptionWithMessage(message);
    }
}
