/*
 * Table-of-contents entry whose behaviour depends on kind. Kind 0 is the root of the Contents
 * table in the connection held in database: its id is the count of top-level rows, its entries are
 * those rows ordered by SortIndex, and it reports itself invalid. Any other kind has id 0, no
 * entries, is valid, and returns the Location2 stored in database.
 */
package unnamed;

public final class TocItem extends BaseRecord implements ReferenceItem {

	public final int kind;
	/**
	 * Must be set before getId or getEntries for kind 0, and must then be a DatabaseConnection.
	 */
	public Listener database;

	public TocItem(int kind) {
		super();
		this.kind = kind;
	}

	@Override
	public final long getId() {
		switch (this.kind) {
		case 0:
			// Top-level rows are those with a null ParentId.
			String str = String.format("%1$s IS NULL", "ParentId");
			// Touching the record factory makes sure the contents schema is set up
			LazyValue recordFactory = ContentsRecord.factory;
			return ((Long) ((DatabaseConnection) this.database).Query("count(rowid)", "Contents", str, null, SqliteDataContext.ScalarInt64)).longValue();
		default:
			return 0L;
		}
	}
	@Override
	public final Location2 GetLocation() {
		switch (this.kind) {
		case 0:
			return null;
		default:
			// For non-zero kinds the database field holds a Location2, so this cast depends
			// on what the caller stored there.
			return (Location2) this.database;
		}
	}

	@Override
	public final String GetTitle() {
		switch (this.kind) {
		case 0:
			return StringResources.localizer.getStringResource("toc_table_of_contents");
		default:
			return StringResources.localizer.getStringResource("verse_chooser_go");
		}
	}
	
	@Override
	public final ObjectArray getEntries() {
		switch (this.kind) {
		case 0:
			LazyValue recordFactory = ContentsRecord.factory;
			Object[] strArr = new Object[1];
			strArr[0] = "ParentId";
			Class<ReferenceItem> objectArray = ReferenceItem.class;
			String str = String.format("%1$s IS NULL", strArr);
			DatabaseConnection connection = (DatabaseConnection) this.database;
			return connection.GetEntities(objectArray, connection.Query("Contents", str, null, "SortIndex"), new SchemaFactory(3));
		default:
			return new ObjectArray(ReferenceItem.class, 0);
		}
	}

	@Override
	public final boolean isValid() {
		switch (this.kind) {
		case 0:
			return false;
		default:
			return true;
		}
	}

}
