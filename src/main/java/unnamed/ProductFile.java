/*
 * Maps rows of the product_files table to managed data objects. TableModel builds the schema on
 * first use and keeps it in a static field, and TableName reads its name from that model. Because
 * the constructor calls TableName, the schema exists before any row object does. getLocalFile
 * joins a row's url onto the settings directory and returns an entry only when that path exists.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.logging.otLogger;

import java.io.File;

public class ProductFile extends ManagedDataObject
{
    // static field
    public static TableBuilder tableModel;

    public ProductFile(long j, otLibrary library)
    {
        // A null library passes a null data context to the superclass instead of failing here.
        super(j, TableName(), library == null ? null : library.GetManagedDataContext());
    }

    public static TableBuilder TableModel()
    {
        // Built on the first call only, and later calls return the cached model.
        if (tableModel == null)
        {
            tableModel = new TableBuilder("product_files", false);
            SqlColumn column = new SqlColumn();
            column.columnName = "url";
            column.sqlType = 1;
            column.nullable = true;
            column.primaryKey = false;
            // One SqlColumn is filled and attached, and the object attachSqlColumn returns is
            // refilled for the next field. The seven columns are all nullable and none is a
            // primary key; url and update_info use sqlType 1, and the rest use 2.
            column = PathBuilderUtils.attachSqlColumn(tableModel, column);
            column.columnName = "file_type";
            column.sqlType = 2;
            column.nullable = true;
            column.primaryKey = false;
            column = PathBuilderUtils.attachSqlColumn(tableModel, column);
            column.columnName = "product_id";
            column.sqlType = 2;
            column.nullable = true;
            column.primaryKey = false;
            column = PathBuilderUtils.attachSqlColumn(tableModel, column);
            column.columnName = "server_timestamp";
            column.sqlType = 2;
            column.nullable = true;
            column.primaryKey = false;
            column = PathBuilderUtils.attachSqlColumn(tableModel, column);
            column.columnName = "file_hash";
            column.sqlType = 2;
            column.nullable = true;
            column.primaryKey = false;
            column = PathBuilderUtils.attachSqlColumn(tableModel, column);
            column.columnName = "update_info";
            column.sqlType = 1;
            column.nullable = true;
            column.primaryKey = false;
            column = PathBuilderUtils.attachSqlColumn(tableModel, column);
            column.columnName = "build_timestamp";
            column.sqlType = 2;
            column.nullable = true;
            column.primaryKey = false;
            // The final column is added with addColumn, since no further object is needed to fill.
            tableModel.addColumn(column);
        }
        return tableModel;
    }

    public static OtString TableName()
    {
        return ProductFile.TableModel().GetTableName();
    }

    public final FileEntry getLocalFile()
    {
        // A missing url value logs the object id and returns null.
        OtString localOtString = getStringAtColumnNamed("url");
        String str = localOtString != null ? localOtString.value : null;
        if (str == null)
        {
            otLogger.Instance().LogError(String.format("Unable to get URL for library file %d", GetObjectId()));
            return null;
        }
        FileDirectory dataRoot = (FileDirectory) AppServices.getSettings();
        File localFile = new File(dataRoot.dir, str);
        // A path absent on disk returns null without logging, unlike a missing url.
        if (!localFile.exists())
        {
            return null;
        }
        // A directory is returned as a FileDirectory and a plain file as a FileEntry2, both typed
        // as FileEntry.
        if (localFile.isDirectory())
        {
            return new FileDirectory(localFile);
        }
        return new FileEntry2(localFile);
    }

    /**
     * Uses the static field rather than TableModel(), relying on the constructor having built it.
     */
    @Override
    public final OtString GetTableName()
    {
        return tableModel.GetTableName();
    }

}
