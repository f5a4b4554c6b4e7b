/*
 * Represents one row of the history table for a navigation event, with helpers that find related
 * rows and read or write the reading location stored on it. The table name and the location SQL
 * come from two lazily built values shared by all instances. Related events are found by parent id
 * in this table, or by target id in the history content table. They come back through the
 * AppNavigator singleton or as MultiTableRecord objects.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otException;

public final class HistoryEvent extends ManagedDataObject {
	public static final LazyValue locationQuery = new LazyValue(new TableFactory(25));
	
	public static final LazyValue tableDefinition = new LazyValue(new TableFactory(26));
	
	public final AppNavigator navigator;
	
	/**
	 * Cached on the first GetLocation call from the navigator's managed data context, so
	 * GetLocation needs a non-null navigator.
	 */
	public DatabaseAccessor accessor;
	
	public HistoryEvent(long objectId, AppNavigator navigator) {
		// A null navigator gives the base object no data context.
		super(objectId, TableName(), ((navigator != null) ? navigator.GetManagedDataContext() : (ManagedDataContext)null));
		this.navigator = navigator;
		accessor = null;
	}
	
	public static OtString TableName() {
		TableBuilder d = (TableBuilder)tableDefinition.get();
		return d.GetTableName();
	}
	
	/**
	 * Finds rows in the history content table whose target_event equals this event's id, bound as
	 * a parameter, and returns the first as a MultiTableRecord, or null when none match.
	 */
	public final MultiTableRecord getTargetEvent() {
		SelectQuery q = new SelectQuery();
		TableBuilder c = MultiTableRecord.getHistoryContent();
		OtString tn = c.GetTableName();
		q.setTableName(tn);
		String wefield = "target_event";
		OtString cs = OtString.format("%1$s = ?", wefield);
		ItemList args = new ItemList();
		Long pid = GetObjectId();
		args.addId(pid);
		WhereClause where = new WhereClause(cs, args);
		q.whereClause = where;
		ManagedDataContext mg = mManagedDataContext;
		ObjectList list = mg.queryIuids(q, false);
		if (list.items.size() == 0) {
			return null;
		} else {
			LongValue v = (LongValue)list.getItem(0);
			return new MultiTableRecord(v.value, navigator);
		}
	}
	
	public final HistoryEvent getChildEvent() {
		HistoryEvent h;
		h = (HistoryEvent)null;
		OtString tn = TableName();
		Long pid = GetObjectId();
		// The id is formatted straight into the SQL, and only the first row is read, so with
		// several children just one is returned.
		OtString query = OtString.format("         SELECT id         FROM %1$s         WHERE %2$s = %3$d", tn.value, "parentid", pid);
		DatabaseAccessor accessor2 = mManagedDataContext.database;
		SqliteRowReader r;
		accessor2.hasConnection();
		r = accessor2.querySingleByRef(query);
		if (r != null) {
			try {
				if (r.hasValidRow()) {
					long id = r.readLong(0);
					AppNavigator navigator = AppNavigator.getInstance();
					h = navigator.getEventById(id);
				}
			} finally {
				r.Dispose();
			}
		}
		accessor2.isInTransaction();
		return h;
	}
	
	public final HistoryEvent getParentEvent() {
		// An id of 0 returns null without reading the parentid column.
		if(GetObjectId() !=0) {
			long id = getInt64AtColumnNamed("parentid");
			AppNavigator navigator = AppNavigator.getInstance();
			return navigator.getEventById(id);
		}
		return null;
	}

	public final ReadingLocation GetLocation() {
		ItemList args = new ItemList();
		Long pid=GetObjectId();
		args.addId(pid);
		if(accessor==null) {
			accessor = navigator.GetManagedDataContext().database;
		}
		DatabaseAccessor accessor2 = accessor;
		otEPubWordLocation wordLocation=null;
		ReadingLocation Location = null;
		
		if(accessor2 != null) {
			accessor2.hasConnection();
			String query=(String)locationQuery.get();
			DisposableHandle2 reader = accessor.prepareQuery(query,args);
			if(reader != null) {
				try {
					SqliteRowReader row = (SqliteRowReader)reader;
					// The location query's columns are read as product id, record, offset,
					// chapter, verse and verse end.
					if(row.hasValidRow()) {
						long productId = row.readLong(0);
						long record = row.readLong(1);
						int offset = (int)row.readLong(2);
						int chapter = (int)row.readLong(3);
						int verse = (int)row.readLong(4);
						int verseEnd = (int)row.readLong(5);
						// A word location needs a positive product and record and a non-negative
						// offset. A positive chapter adds a verse location, attached to the word
						// location when one exists and returned alone otherwise; with neither,
						// null is returned.
						if(productId > 0L && record > 0L && offset >= 0) {
							wordLocation = otEPubWordLocation.create(productId, record, offset);
							Location = wordLocation;
						}
						
						if(chapter > 0) {
							otVerseLocation verseLocation = new otVerseLocation(productId, chapter, verse, 0L, verseEnd);
							if (Location != null) {
								wordLocation.setVerseLocation(verseLocation);
							} else {
								Location = verseLocation;
							}
						}
					}
				} finally {
					reader.Dispose();
				}
			}
			accessor.isInTransaction();
		}
		return Location;
	}

	@Override
	public final OtString GetTableName() {
		TableBuilder d = (TableBuilder)tableDefinition.get();
		return d.GetTableName();
	}
	
	public final void SetLocation(ReadingLocation readingLocation) {
		long startProductId = getInt64AtColumnNamed("productId");
		long productId=readingLocation.productId;
		// A stored non-zero product id cannot change, and a zero incoming product id leaves the
		// column as it is.
		if (startProductId != 0) {
			if (productId != startProductId) {
				throw new otException("Updating history event with a different product id.");
			}
		}
		if (productId != 0) {
			putInt64AtColumnNamed("productId", productId);
		}
		otVerseLocation vl = readingLocation.getVerseLocation();
		if(vl != null) {
			putInt64AtColumnNamed("book", vl.book);
			putInt64AtColumnNamed("chapter", vl.chapter);
			putInt64AtColumnNamed("verse", vl.verse);
		}
		otEPubWordLocation wl=readingLocation.getWordLocation();
		if(wl != null) {
			putInt64AtColumnNamed("record", wl.getObjectId());
			putInt64AtColumnNamed("offset", wl.offset);
		}
	}
}
