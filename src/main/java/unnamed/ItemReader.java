/*
 * Turns the current row of a prepared SQLite statement into an object for a ContentMediaItem,
 * acting as the two-argument function that query code calls with the connection and the statement.
 * Kind 0 builds an otEPubLocation from columns 0 to 2, and any other kind looks up a manifest item
 * header by the id in column 0. Both return null when the statement is null or step finds no row.
 * Only the first row is read.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otData.sql.Sqlite3;

public final class ItemReader implements BiFunction2
{
    /**
     * The context object to use when invoking the function
     */
    private final ContentMediaItem owner;

    /**
     * The identifier for the function to invoke
     */
    private final int kind;

    //#region Constructor

    public ItemReader(ContentMediaItem owner, int functionKind)
    {
        super();
        this.kind = functionKind;
        this.owner = owner;
    }

    //#endregion

    //#region Public methods

    @Override
    public final Object invoke(Object param1, Object param2)
    {
        final Object result;

        final DatabaseConnection db = (DatabaseConnection) param1;
        final MarkerSource query = (MarkerSource) param2;

        final ContentMediaItem item = this.owner;

        switch (this.kind)
        {
            case 0:
            {
                otEPubLocation location = null;
                if (query != null)
                {
                    SqlStatement sqlStatement = (SqlStatement)query;
                    if (sqlStatement.step())
                    {
                        long spineItemId = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 2);
                        // Kind 0 also yields null when column 2 or column 0 is 0 or less.
                        if (spineItemId > 0)
                        {
                            long spineItemLocation = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0);
                            if (spineItemLocation > 0)
                            {
                                // A stored 5 becomes location 4. Zero is rejected above, so the
                                // result is never negative.
                                spineItemLocation = spineItemLocation - 1;
                                long verseIndex = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 1);
                                location = new otEPubLocation(spineItemId, spineItemLocation, verseIndex);
                                // Example: an item whose object id is 12 gets the anchor
                                // [data-rgloc='11'].
                                location.setAnchor(OtString.format("[%1$s='%2$d']", "data-rgloc", (item.GetObjectId() - 1)));
                            }
                        }
                    }
                }
                result = location;
                break;
            }
            default:
            {
                Object manifestItem = null;
                if (query != null)
                {
                    SqlStatement sqlStatement = (SqlStatement)query;
                    if (sqlStatement.step())
                    {
                        // The header comes from the owning item's context, not from the connection
                        // passed in.
                        long nimId = Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0);
                        manifestItem = item.context.getHeader(nimId);
                    }
                }
                result = manifestItem;
                break;
            }
        }

        return result;
    }

    //#endregion
}
