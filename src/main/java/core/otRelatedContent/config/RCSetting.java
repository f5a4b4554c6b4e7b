/*
 * Wraps one row of study_guide_settings, a key-value pair. setting_identifier names the setting,
 * and the single setting_value column is read and written as an integer, double, string or boolean
 * depending on the accessor. A reader must use the same type as the writer, since every accessor
 * targets the same column.
 */
package core.otRelatedContent.config;

import unnamed.LazyValue;
import unnamed.LibraryDispatcher;
import unnamed.ManagedDataObject;
import unnamed.OtString;
import unnamed.PathBuilderUtils;
import unnamed.TableBuilder;

public class RCSetting extends ManagedDataObject {
    public static final String RC_SETTINGS_ID_TYPE_COL_WCHAR = "setting_identifier";
    public static final String RC_SETTINGS_TABLE_NAME_WCHAR = "study_guide_settings";
    public static final String RC_SETTINGS_VALUE_TYPE_COL_WCHAR = "setting_value";
    /**
     * The rescan-library setting has this numeric id alongside the string identifier below.
     */
    public static final long RESCAN_LIBRARY_ID_UDID = 1L;
    public static final String RESCAN_LIBRARY_ID_WCHAR = "rescan_library";
    public static LazyValue sTableModel = new LazyValue(new LibraryDispatcher(8));

    public RCSetting(long id, RCUserQueryProvider rCUserQueryProvider) {
        super(id, TableName(), rCUserQueryProvider != null ? rCUserQueryProvider.GetManagedDataContext() : null);
    }

    public static TableBuilder getTableDefinition() {
        return buildTableDefinition();
    }

    private static TableBuilder buildTableDefinition() {
        // setting_identifier is the column named in newTableModel, and setting_value is the only
        // added column.
        TableBuilder tableBuilder = PathBuilderUtils.newTableModel("study_guide_settings", 1, "setting_identifier", true, 7);
        tableBuilder.addColumn(1, 0, "setting_value");
        return tableBuilder;
    }

    public OtString GetSettingIdentifier() {
        return getStringAtColumnNamed("setting_identifier");
    }

    public double GetSettingValueAsFloat() {
        // Reads the same setting_value column as a double; the int, string and bool accessors give
        // other views of that one value.
        return getDoubleAtColumnNamed("setting_value");
    }

    public long GetSettingValueAsInt() {
        return getInt64AtColumnNamed("setting_value");
    }

    public OtString GetSettingValueAsString() {
        return getStringAtColumnNamed("setting_value");
    }

    @Override
    public OtString GetTableName() {
        return TableModel().GetTableName();
    }

    public boolean IsSettingValueAsBool() {
        // Any nonzero stored value reads as true; SetSettingValueAsBool writes 1 or 0.
        return getInt64AtColumnNamed("setting_value") != 0;
    }

    public void SetSettingIdentifier(OtString otString) {
        putStringAtColumnNamed("setting_identifier", otString);
    }

    public void SetSettingValueAsBool(boolean value) {
        putInt64AtColumnNamed("setting_value", value ? 1L : 0L);
    }

    public void SetSettingValueAsFloat(double value) {
        putDoubleAtColumnNamed("setting_value", value);
    }

    public void SetSettingValueAsInt(long value) {
        putInt64AtColumnNamed("setting_value", value);
    }

    public void SetSettingValueAsString(OtString otString) {
        putStringAtColumnNamed("setting_value", otString);
    }

    public static TableBuilder TableModel() {
        return (TableBuilder) sTableModel.get();
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }

    /**
     * The String overloads wrap the text in a new OtString and delegate to the OtString setters.
     */
    public void SetSettingIdentifier(String str) {
        SetSettingIdentifier(new OtString(str));
    }

    public void SetSettingValueAsString(String str) {
        SetSettingValueAsString(new OtString(str));
    }
}
