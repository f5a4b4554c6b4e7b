package core.otFoundation.application;

import core.otFoundation.application.android.EventLogger;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

import unnamed.ByteArrayBuffer;
import unnamed.ByteStore;
import unnamed.ComparableObject;
import unnamed.HttpResponse;

/**
 * Usage telemetry: the first-run and session events of the app, and the error and exception
 * reports, which go to the event logger (exceptions) and the log (errors). Requests to the
 * telemetry servers are signed with Key().
 */
public class otTelemetry extends ComparableObject
{
    private static otTelemetry sInstance;

    private String mPlatform;
    private boolean mFirstRunOpened;
    private boolean mFirstRunFinished;
    private boolean mFirstRunComplete;
    private boolean mSelectedManageConsent;
    private boolean mSelectedAcceptAllConsent;
    private long mAnonymousSessions;

    public static synchronized otTelemetry Instance()
    {
        if (sInstance == null) {
            sInstance = new otTelemetry();
        }
        return sInstance;
    }

    /**
     * The key of the HMAC with which telemetry requests are signed.
     */
    public static ByteStore Key()
    {
        // placeholder for the 64-byte telemetry signing key
        byte[] keyBytes = new byte[64];
        return new ByteArrayBuffer(keyBytes, 64, true);
    }

    public static void LogError(String message)
    {
        otLogger.Instance().LogError(message, "Telemetry");
    }

    public static void LogException(otException exception)
    {
        EventLogger.logException(exception);
    }

    public static void LogExceptionMessage(String message)
    {
        EventLogger.logExceptionWithMessage(message);
    }

    /**
     * Result of a telemetry request: a failed request is logged with the value it reported.
     */
    public static void response(otTelemetry telemetry, long value, HttpResponse response)
    {
        if (response == null || !response.isSuccess()) {
            LogError(String.format("Telemetry request for %1$d failed (status %2$d)", value, response == null ? 0 : response.statusCode));
        }
    }

    public void SetPlatform(String platform)
    {
        mPlatform = platform;
    }


    public void LogAnonymousSession()
    {
        mAnonymousSessions++;
        otLogger.Instance().LogInfo(String.format("Anonymous session %1$d on %2$s", mAnonymousSessions, mPlatform), "Telemetry");
    }

    public void OpenedFirstRun()
    {
        mFirstRunOpened = true;
        otLogger.Instance().LogInfo("First run opened", "Telemetry");
    }

    public void FinishedFirstRun()
    {
        mFirstRunFinished = true;
        otLogger.Instance().LogInfo("First run finished", "Telemetry");
    }

    public void SetFirstRunComplete(boolean complete)
    {
        mFirstRunComplete = complete;
    }

    public void SetSelectedManageConsent(boolean selected)
    {
        mSelectedManageConsent = selected;
    }

    public void SetSelectedAcceptAllConsent(boolean selected)
    {
        mSelectedAcceptAllConsent = selected;
    }
}
