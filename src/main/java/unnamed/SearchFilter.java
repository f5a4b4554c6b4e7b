/*
 * A search filter record in the search_filters table. Its book ranges live as rows in a separate
 * search range table, linked back to the filter by a key column. findFilterRecord finds that
 * column once from the SearchOptions data model, caches it in the static filterKey, and queries
 * the ids of this filter's ranges. containsBook, getBookNumbers, sameRangesAs and removeFilters
 * each start from those ids and load each range through the context. Localized labels for the
 * filter and common book ranges are loaded once when the class loads.
 */
package unnamed;

import core.otReader.localization.ILocalizer;

public final class SearchFilter extends ManagedDataObject
{
	/**
	 * The owning search options, which supply the data context and load or delete book ranges. A
	 * null context leaves the record with no data context.
	 */
	public final SearchOptions context;

	/**
	 * Name of the range-table column that points back to a filter. It is shared by all filters and
	 * set the first time findFilterRecord runs with a context.
	 */
	public static OtString filterKey;
	public static final String bookFilterLabel;
	public static final String rangeOldTestament;
	public static final String rangeNewTestament;
	public static final String rangeLaw;
	public static final String rangeHistory;
	public static final String rangePsalms;
	public static final String rangeWisdomInclPsalms;
	public static final String rangeProphets;
	public static final String rangeGospels;
	public static final String rangeActs;
	public static final String rangeAllEpistles;
	public static final String rangePaulineEpistles;
	public static final String rangeRevelation;

	public SearchFilter(long iuid, SearchOptions context)
	{
		super(iuid,SearchFilter.TableName(),(context != null) ? context.GetManagedDataContext() : null);
		this.context = context;
	}
	
	
	static
	{
		// Labels are read once when the class loads, so StringResources.localizer must be set
		// before SearchFilter is first used.
		ILocalizer lz = StringResources.localizer;

		bookFilterLabel = lz.getStringResource("book_filter");

		rangeOldTestament = lz.getStringResource("search_range_old_testament");
		rangeNewTestament = lz.getStringResource("search_range_new_testament");
		rangeLaw = lz.getStringResource("search_range_law");
		rangeHistory = lz.getStringResource("search_range_history");
		rangePsalms = lz.getStringResource("search_range_psalms");
		rangeWisdomInclPsalms = lz.getStringResource("search_range_wisdom_incl_psalms");
		rangeProphets = lz.getStringResource("search_range_prophets");
		rangeGospels = lz.getStringResource("search_range_gospels");
		rangeActs = lz.getStringResource("search_range_acts");
		rangeAllEpistles = lz.getStringResource("search_range_all_epistles");
		rangePaulineEpistles = lz.getStringResource("search_range_pauline_epistles");
		rangeRevelation = lz.getStringResource("search_range_revelation");
	}

	public static TableBuilder tableModel = null;
	public static TableBuilder TableModel()
	{
		// The table description is built on the first call and the same instance is returned
		// afterwards.
		if (SearchFilter.tableModel == null)
		{
			SearchFilter.tableModel = new TableBuilder("search_filters", true);

			SqlColumn column = new SqlColumn();
			column.columnName = "filter_title";
			column.sqlType = 1;
			column.nullable = false;
			column.setLongValue(0L);
			column.unique = false;

			SqlColumn column2 = SchemaHelper.addColumn(SearchFilter.tableModel, column);
			column2.columnName = "user_priority";
			column2.sqlType = 2;
			column2.nullable = false;
			column2.setLongValue(0L);
			column2.unique = false;
			SearchFilter.tableModel.addColumn(column2);
		}

		return SearchFilter.tableModel;
	}
	public static OtString TableName() { return SearchFilter.TableModel().GetTableName(); }
	/**
	 * This reads the static model directly, so TableModel must have run first; the constructor
	 * ensures that through TableName.
	 */
	@Override public OtString GetTableName() { return SearchFilter.tableModel.GetTableName(); }

	//Is this book inside one of this filter's book ranges?
	public boolean containsBook(int book)
	{
		// Checks the book against each range's inclusive start_book and end_book bounds and stops
		// at the first match. Ranges that fail to load are skipped. For example, ranges 1–5 and
		// 40–66 contain book 42 but not book 20.
		boolean ret = false;
		long id;
		boolean found = false;
		ObjectList oids = findFilterRecord();
		for (int i = 0; i < oids.items.size() && !found; i++)
		{
			id = ((LongValue) oids.getItem(i)).value;
			MultiTableRecord bookRange = context.loadBookRange(id);
			if (bookRange != null)
			{
				if (book >= bookRange.getInt64AtColumnNamed("start_book") && book <= bookRange.getInt64AtColumnNamed("end_book"))
				{
					found = true;
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	//Does this filter have the same book ranges as the one passed in?
	public boolean sameRangesAs(SearchFilter filter)
	{
		// Compares the expanded, sorted book lists rather than the ranges. A null filter matches
		// only a filter with no books. Ranges 1–3 plus 4–5 equal a single range 1–5.
		ElementList books = getBookNumbers().toNodeList();
		int book = 0;
		
		if (filter == null)
		{
			if (books.items.size() == 0) { return true; }
			else { return false; }
		}
		else
		{
			int oldBook = 0;
			ElementList compareBooks = filter.getBookNumbers().toNodeList();
			if (books.items.size() != compareBooks.items.size()) { return false; }
			
			books.sortByDefault();
			compareBooks.sortByDefault();
			for (int x = 0; x < books.items.size(); x++)
			{
				book = ((IntValue)books.getItem(x)).number;
				oldBook = ((IntValue)compareBooks.getItem(x)).number;
				
				if (book != oldBook) { return false; }
			}
		}		
		
		return true;
	}

	//Get the book numbers for this filter
	public ElementList getBookNumbers()
	{
		// Expands each loaded range into every book from start to end, inclusive, and sorts the
		// result. Overlaps repeat numbers, and an end below its start adds nothing. For example,
		// ranges 40–42 and 41–41 give 40, 41, 41, 42.
		ElementList ret = new ElementList();
		ObjectList oids = findFilterRecord();
		
		long id;
		for (int i = 0; i < oids.items.size(); i++)
		{
			id = ((LongValue) oids.getItem(i)).value;
			MultiTableRecord bookRange = context.loadBookRange(id);
			
			if (bookRange != null)
			{
				ElementList booksAtI = new ElementList();
				int firstBook = (int)bookRange.getInt64AtColumnNamed("start_book");
				int lastBook = (int)bookRange.getInt64AtColumnNamed("end_book");

				for (int book = firstBook; book <= lastBook; book++) { booksAtI.add(new IntValue(book)); }
				ret.addAllList(booksAtI);
			}
		}
		
		ret.sortByDefault();

		return ret;
	}
	
	//Find the ids of the book ranges that belong to this filter
	public ElementList findFilterRecord()
	{
		// The key column is looked up only while it is unknown and a context exists. It is taken
		// from the relation that points to the search range table, and if several relations match,
		// the last one wins.
		if ((filterKey == null) && (this.context != null))
		{
			TableRegistry tables = SearchOptions.DataModel();
			if (tables != null)
			{
				OtString srName = TableName();
				ObjectList relations = tables.getTable(srName.value).collectRelations();

				for (int i = 0; i < relations.items.size(); i++)
				{
					TableRelation rn = (TableRelation)relations.getItem(i);
					if (rn != null)
					{
						if ((rn.relatedTable != null) && (rn.relatedTable.GetTableName().equalsIgnoreCase(MultiTableRecord.getSearchRangeTableName())))
						{
							filterKey = rn.getPrimaryKeyColumn();
						}
					}
				}
			}
		}

		// Selects the ids of range rows whose key column equals this filter's id. Without a data
		// context the result is null.
		SelectQuery getFilterRecord = new SelectQuery();
		getFilterRecord.setTableName(MultiTableRecord.getSearchRangeTableName());

		MutableText whereFragment = new MutableText();
		whereFragment.appendOTString(filterKey);
		whereFragment.appendString(" = ?");

		ItemList itm = new ItemList();
		itm.addId(this.GetObjectId());
		getFilterRecord.whereClause = new WhereClause(whereFragment,itm);

		if (this.mManagedDataContext != null) { return this.mManagedDataContext.queryIuids(getFilterRecord, false); }
		else { return null; }
	}

	//Set this filter's user priority
	public void setUserPriority(long priority)
	{
		this.putInt64AtColumnNamed("user_priority", priority);
	}
	
	//Remove all the book ranges owned by this filter
	public void removeFilters()
	{
		// Deletes each range row that loads for this filter's ids; the filter row itself is not
		// deleted here.
		long id;
		ObjectList oids = findFilterRecord();
		
		for (int i = 0; i < oids.items.size(); i++)
		{
			id = ((LongValue)oids.getItem(i)).value;
			MultiTableRecord bookRange = context.loadBookRange(id);
			if (bookRange != null) { context.deleteBookRange(bookRange); }
		}
	}
}
