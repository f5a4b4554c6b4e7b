/*
 * Builds the CREATE VIRTUAL TABLE statement for an SQLite R*Tree table. columns holds pairs of
 * lower and upper bound column names, and the SQL lists rowid, then each pair, then one auxiliary
 * column for each parent relation.
 */
package unnamed;

import java.util.Iterator;

public final class RangeTableDefinition extends TableBuilder
{
    //#region Data classes

    public final ObjectList2 columns;

    //#endregion

    //#region Constructor

    public RangeTableDefinition(String tableName)
    {
        super(tableName, true);
        this.columns = new ObjectList2(MutableStringKeyValue.class);
    }

    //#endregion

    //#region Public methods

    public final void addRangeColumns()
    {
        // Each call appends another start/end pair, so calling it twice repeats those column
        // names.
        final MutableStringKeyValue temp = new MutableStringKeyValue();
        temp.key = "start";
        temp.value = "end";
        this.columns.addItem(temp);
    }

    public final String buildCreateSql()
    {
        // Example: table x with one range pair and no relations gives "CREATE VIRTUAL TABLE IF NOT
        // EXISTS x USING rtree(rowid, start, end)".
        final MutableText queryString = MutableText.format("CREATE VIRTUAL TABLE IF NOT EXISTS %1$s USING rtree(rowid", this.tableName);
        final Iterator iterator = this.columns.items.iterator();
        while (iterator.hasNext())
        {
            final MutableStringKeyValue fieldDef = (MutableStringKeyValue) iterator.next();
            queryString.appendFormat(", %1$s, %2$s", fieldDef.key, fieldDef.value);
        }
        for (int i = 0; i < this.relationsAsParent.items.size(); i++)
        {
            SqlColumn aux = (SqlColumn) this.relationsAsParent.getItem(i);
            // The + prefix marks an R*Tree auxiliary column, which stores a value but is not part
            // of the spatial index.
            queryString.appendFormat(", +%1$s", aux.columnName);
        }
        queryString.appendString(")");
        return queryString.buffer.toString();
    }

    //#endregion
}
