/*
 * Process-wide switch for exception reporting: setLogger installs one Logger in a static field,
 * and every static method forwards to it only when it is not null. Calls made before setLogger, or
 * after null is set, are silently dropped. AndroidTelemetry routes its exception calls through
 * here.
 */
package core.otFoundation.application.android;

import core.otFoundation.exception.otException;

/** Delegates to a Logger; calls do nothing while no logger is set. */
public final class EventLogger
{
    /**
     * Implemented by the reporting back end; its start and stop are forwarded by EventLogger.start
     * and EventLogger.stop.
     */
    public interface Logger
    {
        void start();

        void stop();

        void logException(final otException exception);

        void logExceptionKeyValue(final String key, final String value);

        void logExceptionWithMessage(final String message);
    }

    public static Logger mLogger = null;

    public static void setLogger(final Logger logger)
    {
        EventLogger.mLogger = logger;
    }

    public static void start()
    {
        if (mLogger != null)
            mLogger.start();
    }

    public static void stop()
    {
        if (mLogger != null)
            mLogger.stop();
    }

    public static void logException(final otException e)
    {
        if (mLogger != null)
            mLogger.logException(e);
    }

    public static void logExceptionKeyValue(final String key, final String value)
    {
        if (mLogger != null)
            mLogger.logExceptionKeyValue(key, value);
    }

    public static void logExceptionWithMessage(final String message)
    {
        if (mLogger != null)
            mLogger.logExceptionWithMessage(message);
    }
}
