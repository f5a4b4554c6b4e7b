/*
 * Data object for a row of the publishers table, whose schema TableModel builds once and caches in
 * a static field. Each instance registers itself with the HandlerRegistry. On library change
 * notifications it decides from the change type whether the change concerns it.
 */
package unnamed;

import core.otBook.library.otLibrary;

public class PublisherRecord extends ManagedDataObject implements LibraryChangeListener
{
    public static TableBuilder tableDefinition;
    public static TableBuilder TableModel()
    {
        if (tableDefinition == null)
        {
            tableDefinition = new TableBuilder("publishers", false);

            SqlColumn column = new SqlColumn();
            column.columnName = ("name");
            column.sqlType = 1;
            column.nullable = (true);
            column.primaryKey = (false);
            // attachSqlColumn returns the column that the following lines fill. Only the last
            // column, publisher_id, is added directly with addColumn.
            column = PathBuilderUtils.attachSqlColumn(tableDefinition, column);
            column.columnName = ("website");
            column.sqlType = 1;
            column.nullable = (true);
            column.primaryKey = (false);
            column = PathBuilderUtils.attachSqlColumn(tableDefinition, column);
            column.columnName = ("publisher_id");
            column.sqlType = 2;
            column.nullable = (true);
            column.primaryKey = (false);
            tableDefinition.addColumn(column);
        }
        return tableDefinition;
    }

    public otLibrary library;

    public PublisherRecord()
    {
        HandlerRegistry.getInstance().register(this);
    }

    public PublisherRecord(long objectId, otLibrary library)
    {
        // A null library gives the base class a null data context.
        super(objectId, PublisherRecord.TableModel().GetTableName(), (library != null) ? library.GetManagedDataContext() : null);
        this.library = library;

        HandlerRegistry.getInstance().register(this);
    }

    @Override
    public final OtString GetTableName()
    {
        // Reads the static definition directly, so TableModel must have run first. The
        // id-and-library constructor ensures this; the no-argument one does not.
        return tableDefinition.GetTableName();
    }

    @Override
    public final void OnLibraryChange(LibraryChangedEventArgs args)
    {
        boolean shouldSave = false;

        switch (args.changeType)
        {
            case 1:
            case 3:
            case 12:
            case 13:
            case 14:
            case 9:
            case 10:
            case 28:
            case 31:
            case 29:
            {
                shouldSave = true;
                break;
            }
            case 26:
                // Type 26 applies only when this record's id is among the changed product ids.
                if (args.productIds.set.contains(this.GetObjectId()))
                {
                    shouldSave = true;
                }
                break;
        }

        if (shouldSave)
        {
            // Only acquires the lock; nothing is reloaded here.
            synchronized (mLock)
            {
            }
        }
    }
}
