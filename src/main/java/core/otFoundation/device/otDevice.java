package core.otFoundation.device;

import android.os.Build;

import core.otFoundation.application.android.IoC;

import java.util.Locale;

import unnamed.ComparableObject;
import unnamed.OtString;

/**
 * Base class exposing device state properties common to all platforms.
 */
public abstract class otDevice extends ComparableObject {
	
	public abstract String getDeviceId2();
	public abstract String getInstallId2();

	public abstract String getPlatformName();

	/**
	 * Base value for every platform unless a subclass overrides it.
	 */
	public int getDeviceType() {
		return 2;
	}


	/**
	 * Notify the Device that the app has gained focus 
	 */
	public abstract void onResume();
	
	/**
	 * Notify the Device that the app has lost focus. 
	 */
	public abstract void onPause();

	/**
	 * The time elapsed since the user has interacted with the device.
	 */
	public long getIdleTime() {
		// Zero means no idle tracking in this base class.
		return 0;
	}


    /**
	 * The friendly, user-readable name of the device
	 */
	public String getDisplayName()
    {
		return getPlatformName();
    }
    
	/**
	 * If TRUE the device is currently charging.
	 */
	public abstract boolean isCharging();
	public abstract long getFreeStorage();
	public abstract long getTotalStorage();
	public abstract String getOsVersion();
	public abstract String getLocale();
	public  int getTimeZoneOffsetHours()
    {
		return 0;
    }
    public  int getTimeZoneOffsetSeconds() {
    	// Hours are converted to seconds, e.g. an offset of -5 gives -18000; partial-hour offsets
    	// are lost unless this is overridden.
    	return (getTimeZoneOffsetHours() * 3600);
    }
    public  OtString getAccount() {
    	// Null means no account is known; callers must handle it.
    	return null;
    }

    /** The clock, in milliseconds since 1970. */
    public long getCurrentTimeMillis() {
    	return System.currentTimeMillis();
    }

    /** The clock, in seconds since 1970. */
    public long getCurrentTime() {
    	return System.currentTimeMillis() / 1000L;
    }

    public String getDeviceId() {
    	return getDeviceId2();
    }

    public String getInstallId() {
    	return getInstallId2();
    }

    /** The user's language as an ISO 639 code, such as "en". */
    public String getLanguage() {
    	return Locale.getDefault().getLanguage();
    }

    public String getUdid() {
    	return getDeviceId2();
    }

    public String getPlatform() {
    	return getPlatformName();
    }

    /** The platform's id for this device, from the device information of the object graph. */
    public String getPlatformId() {
    	return IoC.Graph().DeviceInfo().getPlatformId();
    }

    public String getOsRelease() {
    	return getOsVersion();
    }

    /** The device model, such as "Pixel 8". */
    public String getModel() {
    	return Build.MODEL;
    }

    public String getModelName() {
    	return getModel();
    }

    public String getDeviceModel() {
    	return getModel();
    }

    /**
     * The platform number taken from getPlatformName() by the analytics batches; -1 until they have
     * read it.
     */
    public int osType = -1;

    public static otDevice instance;
    
    /**
     * Created lazily from the IoC graph on first use; the field is public and may also be set
     * directly, which takes precedence.
     */
    public static otDevice Instance() {
    	return getInstance();
    }

    public static otDevice getInstance() {
    	if (instance==null) {
    		instance=IoC.Graph().Device();
    	}
    	return instance;
    }
    
    /**
     * -1 marks that no state has been recorded yet.
     */
    public int lastKnownState=-1;
}
