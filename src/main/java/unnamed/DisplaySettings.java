/*
 * Holds display flags; the constructor reads night mode, justified text and headers from the
 * settings manager by numeric key, each defaulting to false, and fixes the separator and font name
 * to a space.
 */
package unnamed;

public class DisplaySettings extends ComparableObject {
    public final String fontName;
    public final boolean isEnabled;
    public boolean compact;
    public String separator;
    public boolean showHeaders;
    public boolean nightMode;
    public boolean justified;

    /**
     * Runs the constructor and then forces the three stored flags back to false, so the result
     * ignores saved preferences.
     */
    public static DisplaySettings createDefault() {
        DisplaySettings settings = new DisplaySettings();
        settings.nightMode = false;
        settings.showHeaders = false;
        settings.justified = false;
        return settings;
    }

    public DisplaySettings() {
        CoreSettings settings = SettingsManager.getInstance();
        this.isEnabled = true;
        this.nightMode = settings.readBool(1292, false);
        this.justified = settings.readBool(1374, false);
        this.separator = " ";
        this.showHeaders = settings.readBool(1293, false);
        this.fontName = " ";
        this.compact = false;
    }
}
