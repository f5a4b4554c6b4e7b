/*
 * Record bound to the read_xrefs table, built either from an object id and connection or from a
 * data context alone.
 */
package unnamed;

public final class ReadXrefRecord extends UidRecord
{
	public static final LazyValue factory = new LazyValue(new ScriptTask(17));

	@Override
	public final String GetTableName() {
		return "read_xrefs";
	}

	public ReadXrefRecord(long objectId, DatabaseConnection context) {
		super(objectId, context);
	}

	public ReadXrefRecord(SqliteDataContext context) {
		super(context);
	}
}
