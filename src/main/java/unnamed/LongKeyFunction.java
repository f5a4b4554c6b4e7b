package unnamed;

/**
 * The argument order depends on kind. Kind 0 takes (Long key, connection) and makes the anchor of
 * that key in owner.database.
 */
public final class LongKeyFunction implements BiFunction2
{
    /**
     * The context object to use when invoking the function
     */
    private final AnchorRepository owner;

    /**
     * The identifier for the function to invoke
     */
    private final int kind;

    //#region Constructor

    public LongKeyFunction(AnchorRepository byGuidFn, int functionKind)
    {
        super();
        this.kind = functionKind;
        this.owner = byGuidFn;
    }

    //#endregion

    //#region Public methods

    @Override
    public final Object invoke(Object param1, Object param2)
    {
        switch (this.kind)
        {
            case 0:
            {
                final Long guid = (Long)      param1;
                final DatabaseConnection db = (DatabaseConnection)  param2;

                return this.owner.database.getSeekPoint(guid);
            }
            // Every kind other than 0 takes (connection, Long key) and wraps the key in a new
            // AnchorRecord.
            default: // 1
            {
                final DatabaseConnection db = (DatabaseConnection)      param1;
                final Long bookKey = (Long) param2;

                return new AnchorRecord(bookKey, this.owner.database);
            }
        }
    }

    //#endregion
}
