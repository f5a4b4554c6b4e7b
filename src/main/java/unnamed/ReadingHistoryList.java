/*
 * Groups reading-history events for a list view, either by local day (mode 1) or by product (mode
 * 2), with an optional source-engine filter. loadGroups builds the group titles and keys.
 * loadGroup queries the event ids of one group and caches them by group index. getCount,
 * getItemCount and getItem trigger both loads on demand. The shared fields are read and replaced
 * under lock4, while the queries run outside it on copies of the query. A record change or a
 * setGroupMode call empties the lists, so the next read reloads the groups.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otApplication;
import core.otFoundation.device.otDevice;

import java.util.Calendar;

public final class ReadingHistoryList extends ManagedDataListCache
{
	/**
	 * Group headings; null means the groups are not loaded, and getCount reports its size.
	 */
	public ElementList titleList;
	/**
	 * Group keys, kept parallel to titleList: product ids in mode 2 and local day numbers in mode
	 * 1. loadGroup reads the entry at the group index.
	 */
	public ElementList idList;

	/**
	 * Maps a group index to the ObjectList of event ids for that group; it is filled by loadGroup
	 * and cleared whenever the groups are rebuilt.
	 */
	public final TypedMap resultCache;

	public final long sourceEngineId;

	/**
	 * 1 groups by day, 2 by product, and 3 loads no groups; setGroupMode stores values of 0 or
	 * less as 1.
	 */
	public long groupMode;

	/**
	 * @param sourceEngineId engine id used to filter history events; a value of 0 or less disables the filter.
	 */
	public ReadingHistoryList(long sourceEngineId, AppNavigator navigator)
	{
		super(navigator, HistoryEvent.TableName());
		this.sourceEngineId = sourceEngineId;

		this.titleList = null;
		this.idList = null;

		this.resultCache = new TypedMap(ObjectList.class);

		// The query may already have been set by the superclass; if not, a plain select on the
		// history table is created.
		if( this.query == null )
		{
			this.query = new SelectQuery();
			this.query.setTableName(HistoryEvent.TableName());
		}

		// Starts in day mode, because 0 is stored as 1.
		setGroupMode(0);
	}

	public final Object lock4 = new Object();

	@Override
	public final LongValue getItem(long groupIndex, long itemIndex) {
		if (groupIndex < 0 || itemIndex < 0)
			return null;
		boolean load_groups;
		ObjectList results;

		synchronized( lock4 )
		{
			// The flag and the cached list are read under the lock, and the lock is released
			// before loading, so database work runs without holding lock4.
			load_groups = this.idList == null || this.idList.items.size() == 0;
			results = (ObjectList) this.resultCache.getValue(groupIndex );
		}

		if( load_groups )
		{
			this.loadGroups();

			synchronized( lock4 )
			{
				results = (ObjectList) this.resultCache.getValue(groupIndex );
			}
		}

		if( results == null )
		{
			this.loadGroup(groupIndex);

			synchronized (lock4) {

				results = (ObjectList) this.resultCache.getValue(groupIndex);
			}
		}

		if (results != null && itemIndex < results.items.size())
			return (LongValue)results.getItem(itemIndex);

		return null;
	}

	@Override
	public final int getItemCount(long group) {
		if (group < 0 )
			return 0;

		int result;
		boolean load_groups;

		synchronized(lock4)
		{
			if( this.idList == null || this.idList.items.size() == 0 )
			{
				load_groups = true;
				result =  0;
			}
			else
			{
				load_groups = false;

				ObjectList items = (ObjectList) this.resultCache.getValue(group );
				if (items == null)
					result = -1;
				else result = items.items.size();
			}
		}

		if (load_groups) {
			this.loadGroups();
			synchronized (lock4) {
				ObjectList items = (ObjectList) this.resultCache.getValue(group);
				if( items == null )
					result = -1;
				else result = items.items.size();
			}
		}

		if( result < 0 )
		{
			this.loadGroup(group);
			
			synchronized( lock4 )
			{
				ObjectList items = (ObjectList) this.resultCache.getValue(group);

				if( items == null )
					return 0;

				return items.items.size();
			}
		}

		return result;
	}

	@Override
	public final int getCount() {
		int result;

		boolean load_groups;
		synchronized( lock4 )
		{
			if( this.titleList == null )
			{
				load_groups = true;
				result = -1;
			}
			else
			{
				result = this.titleList.items.size();
				load_groups = false;
			}
		}
		if( load_groups )
		{
			this.loadGroups();
			synchronized( lock4 )
			{
				if( this.titleList == null )
					result = 0;
				else result = this.titleList.items.size();
			}
		}
		return result;
	}
	
	public final void loadGroup(long groupIndex)
	{
		if (groupIndex < 0)
			return;

		LongValue groupKey2;
		long mode;
		SelectQuery query2;
		synchronized (lock4) {
			// An index outside idList, or an idList that is not loaded, leaves the cache
			// untouched.
			if (this.idList!=null && groupIndex < this.idList.items.size())
				groupKey2 = (LongValue) this.idList.getItem(groupIndex);
			else {
				return;
			}
			mode = this.groupMode;
			// The query is copied under the lock so this load works on a stable snapshot.
			query2 = new SelectQuery(this.query);
		}

		if (null != groupKey2) {

			ObjectList itemsToCache = null;

			// Clears any custom SQL on the copy so it runs as a select with the where clause built
			// below.
			query2.setCustomSql(null, null);

			if( mode == 2 )
			{
				// events of one product, newest first.
				MutableText text = new MutableText();

				// The engine parameter is added first to match the order of the placeholders.
				if( this.sourceEngineId > 0 )
				{
					text.appendString( "source_engine" );
					text.appendString( " = ? AND " );
				}

				text.appendString( "productId" );
				text.appendString( " = ?" );

				ItemList params = new ItemList();

				if( this.sourceEngineId > 0 )
					params.addId(this.sourceEngineId);

				params.addId(groupKey2.value );

				query2.whereClause = new WhereClause(text, params);
				query2.setOrderTerms("timestamp DESC");

				itemsToCache = this.dataContext.queryIuids(query2, false);
			} 
			else if( mode == 1 )
			{

				MutableText whereText = new MutableText();
				if( this.sourceEngineId > 0 )
				{
					whereText.appendString( "source_engine" );
					whereText.appendString( " = ? AND " );
				}

				// Matches the local day number. For example, timestamp 90000 with offset 3600
				// gives 93600 / 86400 = 1, which matches group key 1. The key is written into the
				// SQL as a literal, while the offset is bound as a parameter.
				whereText.appendString( "CAST(" );
				whereText.appendString( "timestamp" );
				whereText.appendString( " + ? as integer) / 86400 = " );
				whereText.appendLong( groupKey2.value );

				ItemList params = new ItemList();
				
				if( this.sourceEngineId > 0 )
					params.addId(this.sourceEngineId);

				params.addId(otDevice.getInstance().getTimeZoneOffsetSeconds() );

				query2.whereClause = new WhereClause( whereText, params );
				query2.setOrderTerms( "timestamp DESC" );

				itemsToCache = this.dataContext.queryIuids(query2, false);
			}

			// An empty list is cached for an empty or failed query, so callers see a cached group
			// and do not query again.
			if( itemsToCache == null )
				itemsToCache = new ObjectList();

			synchronized( this.lock4 )
			{
				this.resultCache.put(groupIndex, itemsToCache );
			}
		}
	}

	/**
	 * Rebuilds the group titles and group keys for the current group mode.
	 */
	public final void loadGroups()
	{
		long mode;
		SelectQuery query2;
		synchronized (lock4) {
			mode = this.groupMode;
			query2 = new SelectQuery(this.query);
		}

		ElementList titles = new ElementList();
		ElementList itemIds = new ElementList();
		ElementList groupingTitles = new ElementList();
		ElementList groupingIds = new ElementList();

		if( mode == 2 )
		{
			// Product mode selects each distinct product id, newest activity first.
			MutableText queryStr = new MutableText("SELECT DISTINCT ");
			queryStr.appendString( "productId" );
			queryStr.appendString(" FROM ");
			queryStr.appendOTString( HistoryEvent.TableName() );

			query2.setCustomSql(new OtString(queryStr ), null);
			if( this.sourceEngineId > 0 )
			{
				MutableText text3 = new MutableText();
				text3.appendString( "source_engine" );
				text3.appendString( " = ?" );
				ItemList params = new ItemList();
				params.addId(this.sourceEngineId );
				query2.whereClause = new WhereClause(text3, params);

			}
			else
			{
				query2.whereClause = null;
			}

			query2.setOrderTerms("timestamp DESC");

			ObjectList productIds = this.dataContext.queryIuids( query2, false );

			if( productIds.items.size() != 0 )
			{
				int size1 = productIds.items.size();
				for( int i = 0; i < size1; i++ )
				{
					LongValue ci = ComparableObject.asType( productIds.getItem(i), LongValue.class );
					// Products the library cannot find are skipped and get no group.
					LibraryProduct doc = otLibrary.getInstance().getDocument((int) ci.value);
					if( doc == null )
						continue;

					titles.add( new OtString( doc.GetTitle() ) );
					itemIds.add( ci );
				}

				// Product titles are sorted, and the ids are reordered by matching each sorted
				// title against the unsorted list, taking the first matching id not yet added.
				ElementList sortedTitles = new ElementList();
				sortedTitles.addAllList(titles);
				ElementList sortedItemIds = new ElementList();

				sortedTitles.sortByDefault();

				char firstAlphaCharacter = ' ';

				int size2 = sortedTitles.items.size();
				for( int i = 0; i < size2; i++ )
				{
					OtString title = (OtString)sortedTitles.getItem(i);

					int size6 = titles.items.size();
					for( int j = 0; j < size6; j++ )
					{
						final OtString otherTitle = (OtString)titles.getItem(j);
						final LongValue otherId = (LongValue)itemIds.getItem(j);
						// The containsItem check makes each id appear once even when titles
						// repeat; e.g. two products both titled "A" keep their original relative
						// order.
						if( title.equalsIgnoreCase(otherTitle) && !sortedItemIds.containsItem(otherId) )
						{
							sortedItemIds.add(otherId);
							break;
						}

					}
					char firstChar = title.charAtIndex( 0 );
					// A heading entry is added whenever a title's first character is greater than
					// the last one recorded, with the sorted index as its id.
					if( firstChar > firstAlphaCharacter )
					{
						firstAlphaCharacter = firstChar;
						MutableText modstr = new MutableText();
						modstr.appendChar( firstAlphaCharacter );
						LongValue groupingId = new LongValue(i);
						groupingTitles.add( new OtString( modstr ) );
						groupingIds.add( groupingId );
					}
				}

				synchronized( this.lock4 )
				{
					// The sorted lists replace the old ones, and the cache is cleared because
					// group indexes may now point to different products.
					this.titleList = sortedTitles;
					this.idList = sortedItemIds;
					this.resultCache.Clear();
				}
				return;
			}
			// With no product ids the lists stay as they were (null after setGroupMode), so
			// getCount returns 0.
			return;
		} 
		else if( mode == 3 )
		{
			// Mode 3 builds no groups.
			return;
		}

		// Column 0 is the local day number, (timestamp + offset) / 86400, and column 1 is the
		// newest timestamp that day; rows come newest day first.
		MutableText sqlStr = new MutableText( "SELECT (cast( " );

		SqliteRowReader reader = null;

		sqlStr.appendString( "timestamp" );
		sqlStr.appendString( " as integer) + " );

		sqlStr.appendInt( otDevice.getInstance().getTimeZoneOffsetSeconds() );

		sqlStr.appendString( ") / 86400 as timegroup, MAX(" );
		sqlStr.appendString( "timestamp" );
		sqlStr.appendString( ") as max_timestamp FROM ");
		sqlStr.appendOTString( HistoryEvent.TableName() );

		if( this.sourceEngineId > 0 )
		{
			sqlStr.appendString( " WHERE " );
			sqlStr.appendString( "source_engine" );
			sqlStr.appendString( " = ");
			// Here the engine id is appended to the SQL as a literal.
			sqlStr.appendLong( this.sourceEngineId );
		}

		sqlStr.appendString(" GROUP BY timeGroup ORDER BY timegroup DESC");

		ManagedDataContext dbConn = this.dataContext;
		dbConn.beginTransaction();
		try 
		{

			reader = dbConn.database.executeQuery( new OtString( sqlStr ) );
			if( reader != null )
			{

				while( reader.hasRow() )
				{
					long dateKey = reader.readLong( 1 );
					long modelTime = reader.readLong( 0 );

					// The newest timestamp drives the heading: "today", "yesterday", or a
					// localized date.
					CalendarDate cdate = new CalendarDate(dateKey, 2 );
					OtString otstr2;
					if( CalendarDate.isSameDay( Calendar.getInstance(), cdate.calendar ) ) {
						otstr2 = new OtString(StringResources.localizer.getStringResource( "history_today" ));
					} else {
						Calendar yesterday = Calendar.getInstance();
						yesterday.add(Calendar.DAY_OF_YEAR, -1);
						if( CalendarDate.isSameDay( yesterday, cdate.calendar ) )
							otstr2 = new OtString(StringResources.localizer.getStringResource( "history_yesterday" ));
						else
							otstr2 = otApplication.Instance().GetLocalizedDateStringFromUTCTimestamp( dateKey, true );
					}
					
					// When a heading repeats, only the first, newest day keeps a group.
					if( !titles.containsItem( otstr2 ) )
					{
						titles.add( otstr2 );
						itemIds.add( new LongValue( modelTime ) );
					}
				}

			}
		} finally {
			if (reader != null)
				reader.Dispose();
			dbConn.endTransaction();
		}

		synchronized( this.lock4 )
		{
			this.resultCache.Clear();
			this.titleList = titles;
			this.idList = itemIds;

			new ObjectList();

			new ObjectList();
		}
	}

	/**
	 * Empties both lists so the next read reloads the groups; a mode of 0 or less is stored as 1.
	 */
	public final void setGroupMode( long mode )
	{
		synchronized( this.lock4 )
		{
			this.titleList = null;
			this.idList = null;
			this.groupMode = mode;
			if( mode <= 0 )
				this.groupMode = 1;
		}
	}

	@Override
	public final void onRecordChanged(OtString tableName, long recordId) {
		super.onRecordChanged(tableName, recordId);

		markDirty();

		this.setGroupMode(this.groupMode);
	}
}
