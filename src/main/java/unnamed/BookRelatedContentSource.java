/*
 * Serves related content for verse ranges or entities from a SQLite content database. Location
 * pairs are turned into ranges by the locator, and buildWhereClause then builds a query over
 * rc_content joined to its verse ranges, filtered by content class. When that query finds nothing
 * and one of the requested filter types is enabled by includeVerses or includeAnnotations, the
 * count and fetch methods use the verse table through buildVerseQuery instead. Rows are turned
 * into results by runQuery with a cancel token, and an empty typed array is returned on
 * cancellation or no match.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IRCContent;
import core.otRelatedContent.query.IRCContentSource;

import java.util.Iterator;

public final class BookRelatedContentSource extends ComparableObject implements IRCContentSource
{
	public static final LazyValue columnMap = new LazyValue(new SchemaFactory(8));

	/**
	 * Turns a start and end location into the list of ranges that the range-based overloads take.
	 */
	public VerseLocationBase locator; 

	/**
	 * Always cast to SqliteDataContext before querying.
	 */
	public ChapterReader database;

	public boolean includeAnnotations;

	public boolean includeVerses;

	@Override
	public final long CountContent(otVerseLocation location, otVerseLocation locationB, ObjectArray filters)
	{
		boolean useSimpleParams = true;

		// Converts the location pair to ranges and delegates to the range-based count.
		ObjectList rangeList = locator.getRanges(location, locationB);
		ObjectArray ranges = new ObjectArray(otLocationRange.class, (otLocationRange[])rangeList.toArray(), rangeList.items.size(), useSimpleParams);
		long size = this.CountContent(ranges, filters);
		return size;
	}

	@Override
	public final ObjectArray GetContent(otVerseLocation loc1, otVerseLocation loc2, ObjectArray filters)
	{
		return this.GetContent(loc1, loc2, filters, CancelToken.INSTANCE);
	}

	@Override
	public final ObjectArray GetContent(otVerseLocation location, otVerseLocation locationB, ObjectArray filters,
			CancelToken token)
	{
		boolean useSimpleParams = true;

		// Converts the location pair to ranges and delegates to the range-based fetch.
		ObjectList rangeList = locator.getRanges(location, locationB);
		ObjectArray ranges = new ObjectArray(otLocationRange.class, (otLocationRange[])rangeList.toArray(), rangeList.items.size(), useSimpleParams);
		ObjectArray content = this.GetContent(ranges, filters, CancelToken.INSTANCE);
		return content;
	}

	@Override
	public final long CountContent(ObjectArray ranges, ObjectArray filters)
	{
        LazyValue	contentTable = RelatedContentRecord.CONTENT_QUERY;
		
		// Runs the same WHERE clause as GetContent, with the select list replaced by a row count.
		String sql = buildWhereClause(String.format("count(%1$s.rowid)", "rc_content"), ranges, filters);
		long count = (Long) ((SqliteDataContext)this.database).Query(sql, SqliteDataContext.ScalarInt64);
		
		// No related content found: fall back to the verse table if a requested filter allows it
		if (count <= 0 && filters != null && filters.length != 0)
		{
			boolean verses;

			int numFilters = filters.length;

			// Filters are checked in order, and the first one that enables the fallback decides
			// the result. For example, with filters [14, 1], includeAnnotations false and
			// includeVerses true, the method returns the count of verse rows when it reaches 1.
			for (int i = 0; i < numFilters; i++)
			{
				int filterType = ((Integer)filters.elements[i]).intValue();
				
				switch (filterType)
				{
					case 1: 
					case 2:
						
						verses = this.includeVerses;

						break;
					case 14:
						verses = this.includeAnnotations;

						break;
					default:
						verses = false;

						break;
				}
					
				if (verses)
				{
					contentTable = VerseRecord.verseContentQuery;

					// Counts vc_verses rows inside the ranges; content class plays no part in this
					// query.
					Long qry = (Long) ((SqliteDataContext)this.database).Query(BookRelatedContentSource.buildVerseQuery(String.format("count(%1$s.rowid)", "vc_verses"), ranges), SqliteDataContext.ScalarInt64);

					long returnValueLong = qry.longValue();
					
					return returnValueLong;
					
				}
			}
		}

		return count;
	}

	@Override
	public final ObjectArray GetContent(ObjectArray ranges, ObjectArray filters)
	{
		return this.GetContent(ranges, filters, CancelToken.INSTANCE);
	}

	@Override
	public final ObjectArray GetContent(ObjectArray ranges, ObjectArray filters, CancelToken token)
	{
		String selectClause = (String) columnMap.get();
		String sql = BookRelatedContentSource.buildWhereClause(selectClause, ranges, filters);
		ObjectArray retval = this.runQuery(token, sql);

		// The fallback runs only when the related content query returned no rows and at least one
		// filter was given.
		if (retval.length <= 0 && filters != null && filters.length != 0)
		{
			boolean verses = false;
			Iterator it = ((Iterable)filters).iterator();

			ArrayIterator it2 = (ArrayIterator)it;

			int filterType = 0;
			
			while (true)
			{
				if (it2.hasNext())
				{
					filterType = ((Integer)it2.next()).intValue();
				}
				else
					break;

				// Cancellation is checked once for each filter, before that filter is tested, and
				// returns an empty array instead of partial results.
				if (token.cancelled.get())
				{
					retval = new ObjectArray(IRCContent.class, 0);
					
					return retval;
				}

				switch (filterType)
				{
					case 1: 
					case 2:

						verses = this.includeVerses;

						break;
					case 14:
						verses = this.includeAnnotations;

						break;
					default:
						verses = false;

						break;
				}

				if (verses)
				{
                    LazyValue		contentTable = VerseRecord.verseContentQuery;
                    
                    // The task receives this source and the token and is used as the row handler
                    // for the verse id query, whose result is returned directly.
                    DispatchingTask idSource = new DispatchingTask(this, token, 5);
					
					String query = buildVerseQuery(String.format("%1$s.rowid", "vc_verses"), ranges);
					
					return (ObjectArray)((SqliteDataContext)this.database).Query(query, (BiFunction2)idSource);
					
				}

			}

			// No filter enabled the fallback, so the result is an empty array of the expected
			// element type.
			retval = new ObjectArray(IRCContent.class, 0);
		}

		return retval;
	}

	@Override
	public final ObjectArray GetContent(RCEntity entity)
	{
		return GetContent(entity, CancelToken.INSTANCE);
	}

	@Override
	public final ObjectArray GetContent(RCEntity entity, CancelToken token)
	{
        ChapterReader database = this.database;

        if (database != null && entity != null)
        {
            LazyValue	entityRefTable = EntityRefRecord.entityRefFactory;

            String whereClause = String.format("%1$s = ?", new Object[]{ "identifier" });

            EmptyObjectList params = new EmptyObjectList(Object.class, new Object[]{ entity.GetIdentifier() });

            // Finds the rc_entity_refs rows whose identifier matches the entity; only the first
            // row id is used.
            TextRunIterable rowidArray = ((SqliteDataContext)database).Query("rc_entity_refs", whereClause, params);

            if (rowidArray != null)
            {
                LongArrayList rowIds = (LongArrayList)rowidArray;

                if (rowIds.size != 0)
                {
                    EntityRefRecord entityRef = new EntityRefRecord(rowIds.values[0], database);


                    LazyValue	contentTable = RelatedContentRecord.CONTENT_QUERY;


                    // Collects the rc_content row ids linked to that entity reference, which are
                    // joined into the IN list of the final select.
                    TextRunIterable relIds = ((SqliteDataContext)database).Query(entityRef, "rc_content");


                    String	relationIdList = OtString.joinInts(relIds);

                    String whereClauseB = String.format("SELECT %1$s FROM %2$s WHERE rowid IN (%3$s)", columnMap.get(), "rc_content", relationIdList);

                    return this.runQuery(token, whereClauseB);
                }
            }

        }

        // Returned when the database or entity is null, or when no entity reference exists.
        ObjectArray outRefs = new ObjectArray(IRCContent.class, 0);

        return outRefs;
    }
	
	
	public static String buildWhereClause(String selectClause, ObjectArray ranges, ObjectArray filters)
	{
        final TableRegistry	dataModel = ContentDatabase.DataModel();
        LazyValue	contentTable = RelatedContentRecord.CONTENT_QUERY;

		contentTable = VerseRangeReference.tableHolder;

		// The join descriptor links rc_content to rc_verse_ranges and supplies the table and
		// column names used in both the range subquery and the final FROM clause.
		SortSpec				joinDesc = dataModel.findOrBuildPair("rc_content", "rc_verse_ranges");
		String		filterTypesStr = null;


		if (filters != null && filters.length > 0)
		{
			MutableText queryStr = new MutableText("");
			
			long i = 0, ii = filters.length;
			
			while (i < ii)
			{
				if (i > 0)
					queryStr.appendString(",");
				
				int fType = ((Integer)filters.elements[(int)i]).intValue();
				
				queryStr.appendInt(fType);
				
				++i;
			}

			// Produces, for example, "content_class IN (1,14)" for filters [1, 14].
			filterTypesStr = String.format("%1$s IN (%2$s)", "content_class", queryStr.buffer.toString());
		}
		

		String		verseRanges = null;
		
		if (ranges != null)
		{
			int numRanges = ranges.length;
			
			if (numRanges > 0)
			{
				MutableText subQuery = new MutableText("rowid IN (");

				// Each range becomes a subselect, and the subselects are joined with UNION inside
				// one rowid IN (...) test.
				for (long i=0; i<numRanges; i++)
				{
					if (i > 0)
						subQuery.appendString(" UNION ");

					otLocationRange range = (otLocationRange)ranges.elements[(int)(long)i];

					otVerseLocation startLoc = ReadingLocation.convertLocation(range.start).getVerseLocation();
					otVerseLocation endLoc = ReadingLocation.convertLocation(range.end).getVerseLocation();

					// Verse positions are packed as book << 16 | chapter << 8 | verse
					subQuery.appendFormat("SELECT %1$s FROM %2$s, %3$s ON %2$s.rowid=%4$s WHERE %5$d<=%8$s AND %7$s<=%6$d",
							new Object[]{ joinDesc.primarySortColumn, joinDesc.secondaryKey, joinDesc.name, joinDesc.secondarySortColumn,
									startLoc.book << 16 | startLoc.chapter << 8 | startLoc.verse, endLoc.book << 16 | endLoc.chapter << 8 | endLoc.verse, "start", "end" });
				}

				subQuery.appendString(")");
				verseRanges = subQuery.buffer.toString();
			}
		}


		// With no filters and no ranges, where stays empty and the query has no WHERE clause.
		String where = "";

		// When both parts exist they are combined with AND, so content must match a filter type
		// and overlap a range.
		if (filterTypesStr != null && verseRanges != null)
		{
			where = String.format("WHERE %1$s AND %2$s", filterTypesStr, verseRanges);
		}
		else if (filterTypesStr != null)
		{
			where = String.format("WHERE %1$s", filterTypesStr);
		}
		else if (verseRanges != null)
		{
			where = String.format("WHERE %1$s", verseRanges);
		}

		return String.format("SELECT %1$s FROM %2$s %3$s", selectClause, joinDesc.primaryKey, where);
	}


	
	public static String buildVerseQuery(String selectItem, ObjectArray ranges)
	{
		LazyValue	verseTable = VerseRecord.verseContentQuery;
		// Limits verses to spine items of the spine named 'main'; selectItem is either the row id
		// or a count expression.
		MutableText text = MutableText.format("        SELECT %3$s         FROM %1$s, spine_items ON spine_items.rowid=spine_item_id, spines ON spines.rowid=spin_id AND name='%2$s'     ",
				new Object[] { "vc_verses", "main", selectItem });
		

		if (ranges != null)
		{
			int numRanges = ranges.length;
			
			if (numRanges > 0)
			{
				text.appendString(" WHERE (");
				
				long i;
				
				for (i=0; i<numRanges; i++)
				{
					if (i > 0)
						text.appendString(") OR (");
					
					otLocationRange range = (otLocationRange)ranges.elements[(int)(long)i];
					
					otVerseLocation startLoc = ReadingLocation.convertLocation(range.start).getVerseLocation();
					otVerseLocation endLoc = ReadingLocation.convertLocation(range.end).getVerseLocation();
					
					// Only the start location's book and chapter are used, and the end location
					// supplies only the upper verse. For example, 1:2:3 to 1:2:9 gives "book=1 AND
					// chapter=2 AND verse BETWEEN 3 AND 9".
					text.appendFormat("%5$s=%1$d AND %6$s=%2$d AND %7$s BETWEEN %3$d AND %4$d",
							new Object[]{ startLoc.book, startLoc.chapter, startLoc.verse, endLoc.verse, "book",
										"chapter", "verse" });
				}

				
				text.appendString(")");
			}

		}

		return text.buffer.toString();
	}
	/**
	 * Each row goes through the DispatchRunnable, which gets the token and adds to results. If the
	 * token was cancelled when the query returns, the rows collected so far are discarded and an
	 * empty array is returned.
	 */
	public final ObjectArray runQuery(CancelToken token, String sql)
	{
        ObjectList2		results = new ObjectList2(IRCContent.class);
        
        DispatchRunnable iterator = new DispatchRunnable(this, 8, token, results);

        SqliteDataContext	database = (SqliteDataContext)this.database;

        database.Query(sql, (PairConsumer)iterator);

        if (token.cancelled.get() == true)
        {
            return new ObjectArray(IRCContent.class, 0);
        }
		
		return results.toTypedList();
	}



	/** Return TRUE if this data source has any entity refs */
	@Override
	public final boolean HasEntities()
	{
		boolean hasAny = false;

        LazyValue	entityRefTable = EntityRefRecord.entityRefFactory;
        // Asks the database whether rc_entity_refs has any row, and returns that as a Boolean.
        hasAny = (Boolean) ((SqliteDataContext)this.database).Query("*", "rc_entity_refs", SqliteDataContext.Any);

		return hasAny;
	}
}
