package unnamed;

/**
 * Record bound to the "read_ranges" table. The factory cache is static, so all instances share it.
 */
public final class ReadRangesRecord extends UidRecord
{
    //#region Data members

    public static final Cache factory = new Cache(new TableFactory2(4));

    //#endregion

    //#region Constructor

    public ReadRangesRecord(long objectId, DatabaseConnection owner)
    {
        super(objectId, owner);
    }

    public ReadRangesRecord(SqliteDataContext owner)
    {
        super(owner);
    }

    //#endregion

    //#region Method overrides

    @Override
    public final String GetTableName()
    {
        return "read_ranges";
    }

    //#endregion
}
