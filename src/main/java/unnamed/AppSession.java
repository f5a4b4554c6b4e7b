package unnamed;

/**
 * The app's settings as screens read and write them by setting id, kept in the settings
 * database of SettingsManager.
 */
public final class AppSession extends ComparableObject {
    private static final AppSession INSTANCE = new AppSession();

    public static AppSession getInstance() {
        return INSTANCE;
    }

    private final SearchSettings searchSettings = new SearchSettings();

    public SearchSettings getSearchSettings() {
        return this.searchSettings;
    }

    private static CoreSettings settings() {
        return SettingsManager.getInstance();
    }

    public boolean getBool(int settingId, boolean defaultValue) {
        return settings().readBool(settingId, defaultValue);
    }

    public boolean getBooleanSetting(int settingId, boolean defaultValue) {
        return getBool(settingId, defaultValue);
    }

    public long getLong(int settingId, int defaultValue) {
        return settings().readInt64(settingId, defaultValue);
    }

    public long getInt64Setting(int settingId, int defaultValue) {
        return getLong(settingId, defaultValue);
    }

    public long getInt(int settingId, int defaultValue) {
        return getLong(settingId, defaultValue);
    }

    /** Stores an integer setting; notify tells the settings listeners of the change. */
    public void setInt(int settingId, boolean notify, int value) {
        settings().saveInt64(settingId, notify, value);
    }

    /** Stores the value; notify tells the settings listeners of the change. */
    public void setBooleanSetting(int settingId, boolean value, boolean notify) {
        settings().saveBool(settingId, value, notify);
    }
}
