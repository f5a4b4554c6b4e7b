package core.otFoundation.device.android;

/**
 * Interface that provides the device's hardware and platform IDs.
 */
public interface IDeviceInfo {
    /**
     * Each ID is platform supplied; nothing here defines its format.
     */
    String getAltInstallId();

    String getInstallId();

    String getDeviceId();

    String getPlatformId();

    boolean isWifiEnabled();

    boolean isNetworkEnabled();
}
