package unnamed;

import core.otBook.library.otLibrary;

/**
 * An author in the library's managed data ("authors": first and last name), linked to the
 * products it wrote.
 */
public class Author extends ManagedDataObject {
    public static TableBuilder tableModel;

    /** The EPUB creator role codes (MARC relators) and their names. */
    public static final LazyValue loader = new LazyValue(new SchemaFactory(6));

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
            tableModel.addColumn(1, 0, "pdb_value");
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

    /** "First Last" from the name columns, or the stored pdb_value when both are empty. */
    public final OtString formatName() {
        OtString first = getStringAtColumnNamed("first_name");
        OtString last = getStringAtColumnNamed("last_name");
        String name = ((first == null ? "" : first.value.trim()) + " " + (last == null ? "" : last.value.trim())).trim();
        if (name.length() == 0) {
            OtString pdbValue = getStringAtColumnNamed("pdb_value");
            return pdbValue == null ? new OtString("") : pdbValue;
        }
        return new OtString(name);
    }

    /** The author whose pdb_value is exactly value, or null. */
    public static Author findByPdbValue(otLibrary library, OtString value) {
        return findFirst(library, "SELECT id FROM authors WHERE pdb_value = ?", value);
    }

    /** The author with these trimmed first and last names, or null. */
    public static Author findByName(otLibrary library, OtString firstName, OtString lastName) {
        return findFirst(library, "SELECT id FROM authors WHERE trim(first_name) = ? AND trim(last_name) = ?", firstName, lastName);
    }

    private static Author findFirst(otLibrary library, String sql, OtString... values) {
        if (library == null || library.GetManagedDataContext() == null) {
            return null;
        }
        ItemList args = new ItemList();
        for (OtString value : values) {
            args.addString(value == null ? null : value.value);
        }
        SqliteRowReader reader = library.GetManagedDataContext().database.rawQueryWithArgs(new OtString(sql), args);
        if (reader == null) {
            return null;
        }
        try {
            return reader.hasValidRow() ? new Author(reader.readLong(0), library) : null;
        } finally {
            reader.Dispose();
        }
    }
}
