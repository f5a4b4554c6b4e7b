/*
 * Supplies identifiers and device facts to the core through IDeviceInfo, keeping three ids in the
 * default shared preferences. The install id and alternate install id are created as random UUIDs
 * on first request and then returned unchanged. The device id is replaced when it is missing or
 * contains a fixed placeholder, and it is written back on every call. All three id getters
 * synchronize on one static lock, so concurrent first calls through any instance in the process
 * share one generated id.
 */
package com.melvovio.bible.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.util.DrmUtil;
import quabevio.melvovio.util.UIUtils;

import core.otFoundation.device.android.IDeviceInfo;

import java.util.UUID;

import unnamed.StackLogger;

public class AndroidDeviceDelegate implements IDeviceInfo {
    private static final String TAG = "AndroidDeviceDelegate";

    private static final String INSTALL_ID_KEY = "ot_install_id_key";
    private static final String ALT_INSTALL_ID_KEY = "ot_alt_install_id_key";
    private static final Object lockObject = new Object();
    /**
     * Static, so the device id is logged once per process rather than once per instance.
     */
    private static boolean logonce;
    private static final String DEVICE_ID_KEY = "UNIQUE_DEVICE_ID_KEY";
    /**
     * A stored device id containing this text is treated as invalid and replaced.
     */
    private static final String wackyID = "0123456789ABCDEF";

    Context mContext;

    public AndroidDeviceDelegate(Context context) {
        super();
        mContext = context;
    }


    @Override
    public String getAltInstallId() {
        synchronized (lockObject)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String altInstallId = prefs.getString(ALT_INSTALL_ID_KEY, null);
            if (altInstallId == null)
            {
                altInstallId = UUID.randomUUID().toString();
                // commit writes synchronously, so the new id is stored before the lock is released
                // and the next caller reads it rather than generating another.
                prefs.edit().putString(ALT_INSTALL_ID_KEY, altInstallId).commit();
            }
            return altInstallId;
        }
    }

    @Override
    public String getDeviceId() {
        synchronized (lockObject)
        {
            String deviceID;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            deviceID = prefs.getString(DEVICE_ID_KEY, null);

            if (deviceID == null || deviceID.contains(wackyID))
            {
                // an existing placeholder id triggers re-registration
                if(null != deviceID) {
                    DrmUtil.setRegister();
                }
                String oldDeviceID = deviceID;
                // A missing id and a placeholder id both get a fresh random UUID. The log line
                // below then shows the old value, which is null on first run.
                deviceID = UUID.randomUUID().toString();
                StackLogger.getInstance().printCallerWithMessage(" ******** swapping device id: " + oldDeviceID + " to " + deviceID + " ********");
            }

            if (!logonce)
            {
                logonce = true;
                StackLogger.getInstance().printCallerWithMessage(" ******* device id: " + deviceID + " ********");
            }

            // The id is written back even when it was read unchanged; this is what persists a
            // newly generated id.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(DEVICE_ID_KEY, deviceID);
            editor.commit();

            return deviceID;
        }
    }

    @Override
    public String getInstallId() {
        synchronized (lockObject) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String installId = prefs.getString(INSTALL_ID_KEY, null);
            if (installId == null)
            {
                installId = UUID.randomUUID().toString();
                prefs.edit().putString(INSTALL_ID_KEY, installId).commit();
            }
            return installId;
        }
    }


    @Override
    public String getPlatformId() {
        return "26";
    }

    @Override
    public boolean isNetworkEnabled() {
        return QuabeVioApplication.getInstance().networkConnected();
    }

    @Override
    public boolean isWifiEnabled() {
        return QuabeVioApplication.getInstance().wifiConnected();
    }

    public boolean isMediumDensityorHigher() {
        return false;
    }

    public boolean isTablet() {
        return UIUtils.isTablet();
    }
}
