/*
 * Managed-data record for the document_authors table. The schema is built once into the static
 * tableModel with four columns, and the row constructor binds the record to the library's managed
 * data context.
 */
package unnamed;

import core.otBook.library.otLibrary;

public class DocumentAuthor extends ManagedDataObject {
    public static TableBuilder tableModel;

    public DocumentAuthor() {
    }

    public DocumentAuthor(long rowId) {
        super(rowId, TableName(), otLibrary.getInstance().GetManagedDataContext());
    }

    public static TableBuilder TableModel() {
        if (tableModel == null) {
            tableModel = new TableBuilder("document_authors", false);
            tableModel.addColumn(1, 0, "role_code");
            tableModel.addColumn(2, 0, "sort_order");
            tableModel.addColumn(1, 0, "file_as");
            tableModel.addColumn(1, 0, "display_name");
        }
        return tableModel;
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }

    /**
     * Reads tableModel directly, so TableModel must already have run; the row constructor ensures
     * this by calling TableName().
     */
    @Override
    public final OtString GetTableName() {
        return tableModel.GetTableName();
    }
}
