/*
 * Record bound to the "Sets" table, always created with object id -1 under the given context.
 */
package unnamed;

public final class SqlQueries
         extends DatabaseRecord
{
    public static final Cache factory = new Cache(new ObjectFactory(26));

    public SqlQueries(SqliteDataContext context)
    {
        super(-1L, context);
    }

    @Override
    public final String GetTableName()
    {
        return "Sets";
    }
}
