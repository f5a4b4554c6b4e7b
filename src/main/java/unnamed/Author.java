package unnamed;

import core.otBook.library.otLibrary;

/**
 * An author in the library's managed data ("authors": first and last name), linked to the
 * products it wrote.
 */
public class Author extends ManagedDataObject {
    public static TableBuilder tableModel;

    /** An unmanaged author, filled in before it is stored. */
    public Author() {
    }

    public Author(long rowId, otLibrary library) {
        super(rowId, TableName(), library == null ? null : library.GetManagedDataContext());
    }

    /** The column schema is built on first use. */
    public static TableBuilder TableModel() {
        if (tableModel == null) {
            tableModel = new TableBuilder("authors", false);
            tableModel.addColumn(1, 0, "first_name");
            tableModel.addColumn(1, 0, "last_name");
        }
        return tableModel;
    }

    public static OtString TableName() {
        return TableModel().GetTableName();
    }

    @Override
    public final OtString GetTableName() {
        return TableName();
    }
}
