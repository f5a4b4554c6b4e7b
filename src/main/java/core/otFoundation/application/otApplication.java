/*
 * Abstract application base whose single instance is resolved lazily from the IoC graph and cached
 * in a static field. Subclasses supply the product ids, the build identifier and localized date
 * and time formatting from UTC timestamps. The CalendarDate helpers convert to Unix seconds and
 * pass the result to that formatting. Two usage counters live in settings 1295 (use count) and
 * 1315 (total seconds), and each is updated by reading, adding and saving. The constructor
 * subscribes each instance to six notification names on the shared notification center.
 */
package core.otFoundation.application;

import core.otFoundation.application.android.IoC;
import core.otFoundation.logging.otLogger;

import unnamed.BuildInfo;
import unnamed.CoreSettings;
import unnamed.SettingsManager;
import unnamed.CalendarDate;
import unnamed.ObjectArray;
import unnamed.ComparableObject;
import unnamed.OtString;

public abstract class otApplication extends ComparableObject
{
    static otApplication mInstance;

    protected BuildInfo mBuildId;

    abstract public ObjectArray GetBundledProductIds();
    abstract public OtString GetBuildIdentifier();
    abstract public OtString GetLocalizedDateStringFromUTCTimestamp(long nUTCTimestamp, boolean bAbbreviate);
    abstract public OtString GetLocalizedTimeStringFromUTCTimestamp(long nUTCTimestamp, boolean bAbbreviate);

    public otApplication()
    {
        // Registration happens in the constructor, so each instance is subscribed to these six
        // names; HandleNotification here only forwards to the base class.
        otNotificationCenter.Instance().Register(this, otNotificationCenter.Error, otNotificationCenter.Error_With_Rescan_Library_Option, otNotificationCenter.ShowBusyIndicator, otNotificationCenter.HideBusyIndicator, otNotificationCenter.ShowUpdateList);
        mBuildId = new BuildInfo();
    }
    
    // Setting 1295 holds the app use count
    public long GetAppUseCount() { return SettingsManager.getInstance().readInt64(1295, 0); }

    /**
     * mBuildId is created once in the constructor and returned as the same object on every call.
     */
    public BuildInfo GetBuildId() { return mBuildId; }

    /**
     * The manifest identifier is simply the build identifier supplied by the subclass.
     */
    public OtString GetBundledManifestIdentifier() { return (GetBuildIdentifier());  }
    
    public OtString GetLocalizedDateString(CalendarDate pDate, boolean bAbbreviate)
    {
        // The date is converted to Unix seconds, cast to long and handed to the subclass
        // formatter; the time variant below does the same.
        return GetLocalizedDateStringFromUTCTimestamp((long)pDate.toUnixSeconds(), bAbbreviate);
    }

    public OtString GetLocalizedTimeString(CalendarDate pDate, boolean bAbbreviate)
    {
        return GetLocalizedTimeStringFromUTCTimestamp((long)pDate.toUnixSeconds(), bAbbreviate);
    }

    /**
     * Downloads are limited to one at a time unless a subclass overrides this.
     */
    public int GetParallelDownloadLimit() { return 1; }

    // Setting 1315 holds the total seconds spent in the app
    public long GetTotalTimeInApp() { return SettingsManager.getInstance().readInt64(1315, 0); }
 
    public static otApplication GetInstance() { return Instance(); }

    public void Exit()
    {

    }
 
    @Override
    public void HandleNotification(ComparableObject pTask, String name,ComparableObject pObject)
    {
        super.HandleNotification(pTask, name, pObject);
    }
 
    public static otApplication Instance()
    {
        // The first call pulls the application from the IoC graph; later calls return the cached
        // instance, and the check-and-assign is not locked.
        if (mInstance == null)
            mInstance = IoC.Graph().Application();

        return (mInstance);
    }


    public void UpdateAppUseCount()
    {
        CoreSettings pSettings = SettingsManager.getInstance();
        // The read defaults to 0, so the first call stores 1; each later call adds one to the
        // stored value.
        long nAppUseCount = pSettings.readInt64(1295,0);
        ++nAppUseCount;
        pSettings.saveInt64(1295, false, nAppUseCount);
        otLogger.Instance().LogInfo(String.format("otApplication: Updated app use count to %d",nAppUseCount));
    }
    
    public void UpdateTotalTime(long seconds)
    {
        otLogger.Instance().LogInfo(String.format("Adding %d seconds to total app time",seconds));
    	long total_seconds = SettingsManager.getInstance().readInt64(1315, 0);

        // The seconds are added to the stored total; for example, a stored 100 plus 30 saves 130.
        total_seconds= total_seconds + seconds;
        SettingsManager.getInstance().saveInt64(1315,false,total_seconds);
    }
}
