/*
 * Wraps one row of study_guide_section_class, which holds a single class id.
 * RCSectionConfig.GetContentClasses reads these rows for a section through the data model
 * relationship. CheckDocument compares the ids with otRCContentClass codes, such as 14 for Bible.
 */
package core.otRelatedContent.config;

import unnamed.LazyValue;
import unnamed.LibraryDispatcher;
import unnamed.ManagedDataObject;
import unnamed.OtString;
import unnamed.PathBuilderUtils;
import unnamed.TableBuilder;

public class RCSectionContentType extends ManagedDataObject {
    public static final String CONTENT_SECTION_CLASS_ID_WCHAR = "class_id";
    public static final String CONTENT_SECTION_CLASS_TABLE_NAME_WCHAR = "study_guide_section_class";
    public static LazyValue sTableModel = new LazyValue(new LibraryDispatcher(7));

    public RCSectionContentType(long id, RCUserQueryProvider rCUserQueryProvider) {
        super(id, TableName(), rCUserQueryProvider != null ? rCUserQueryProvider.GetManagedDataContext() : null);
    }

    public static TableBuilder getTableDefinition() {
        return buildTableDefinition();
    }

    private static TableBuilder buildTableDefinition() {
        // The table has only the class_id column named here and no added columns.
        return PathBuilderUtils.newTableModel("study_guide_section_class", 2, "class_id", true, 0);
    }

    public int GetClassId() {
        // Stored as a 64-bit integer and narrowed to int, so values outside the int range are
        // truncated.
        return (int) Get_ClassId();
    }

    @Override
    public OtString GetTableName() {
        return TableModel().GetTableName();
    }

    public long Get_ClassId() {
        return getInt64AtColumnNamed("class_id");
    }

    public void SetClassId(int classId) {
        Set_ClassId(classId);
    }

    public void Set_ClassId(long classId) {
        putInt64AtColumnNamed("class_id", classId);
    }

    public static TableBuilder TableModel() {
        return (TableBuilder) sTableModel.get();
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }
}
