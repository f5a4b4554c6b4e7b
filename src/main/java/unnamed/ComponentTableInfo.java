package unnamed;

/**
 * Representation of entities of the types defined in the table 'spines'
 */
public class ComponentTableInfo extends ChapterReaderRecord
{
	 //#region Data members
	 
	public final static Cache factory = new Cache(new TableFactory2(15));
	 
	//#endregion
	 
	//#region Constructor
	 
	public ComponentTableInfo(long objectId, ChapterReader owner)
    {
        super(objectId, owner);
    }
	
	//#endregion
	
	//#region Public methods

    /**
     * Queries the database for the first block of this spine.
     */
    public final SpineBlock findFirstBlockRowId()
    {
        // Returns null without querying when there is no context.
        SpineBlock result;
        if (this.mContext == null)
        {
            result = null;
        }
        else
        {
            final ChapterReader reader = ComparableObject.asType(this.mContext, ChapterReader.class);
            if (reader != null)
            {
                // Applied only when the context is a ChapterReader, before the query is built and
                // run.
                reader.setPreferredTrack(4);
            }
            final SqlRowFactory rowFactory = SpineBlock.BLOCK_QUERY;

            // Expands to "SELECT min(blocks.rowid) FROM blocks,spine_items ON spine_items.rowid =
            // spine_item_id AND <spine id column> = ?". This gives the lowest block rowid of this
            // spine.
            final String queryString =
                    String.format(
                    "        SELECT min(%1$s.%5$s) "
                  + "        FROM %1$s,%2$s "
                  + "          ON %2$s.%5$s = %3$s AND %4$s = ?     "
                    ,
                    "blocks",                          // 1
                    "spine_items",                     // 2
                    "spine_item_id",                   // 3
                    SpineItem.getDefaultName(),      // 4
                    "rowid"                            // 5
                    );

            // The single placeholder is bound to this record's object id.
            final ObjectArray parameters = new EmptyObjectList(Object.class,
                        new Object[] { this.GetObjectId() });

            final BiFunction2 factoryFn = new ActionDispatcher(this, 25);

            result = (SpineBlock) this.mContext.Query(queryString, parameters, factoryFn);

        }
        return result;
    }

    //#endregion

    //#region Static methods

    /**
     * Finds the record for the entity with given name or null if not found.
     * @param db The database to query
     * @param name The name to find
     * @return The entity found or null if not found
     */
    public static ComponentTableInfo findByName(DatabaseConnection db, String name)
    {
        final ChapterReader reader = ComparableObject.asType(db, ChapterReader.class);
        if (reader != null)
        {
            reader.setPreferredTrack(1);
        }

        final String queryString = String.format("%1$s = ?", "name");
        final ObjectArray parameters = new EmptyObjectList(Object.class,
                new Object[] { name });

        final BiFunction2 factoryFn = new ActionDispatcher(reader, 24);

        return  (ComponentTableInfo)
                db.GetEntity(
                    "spines",
                    queryString,
                    parameters,
                    factoryFn
                );
    }

    //#endregion

	//#region Method overrides
	 
	@Override
    public final String GetTableName() 
	{
        return "spines";
    }
	
	//#endregion
}
