/*
 * Answers related-content queries for verse spans and entities from a SQL database. The
 * verse-location overloads turn a start and end into the ranges returned by ChapterIndex, then
 * defer to the range-array overloads. Those build one SQL statement with buildVerseRangeQuery and
 * either count its rows or collect them through a QueryResultHandler. Entity lookups first read
 * the entity's rows from entity_refs, then select distinct track ids joined against tracks.
 * Overloads without a cancel token pass CancelToken.INSTANCE, and database must be set before any
 * query; only the entity path checks it for null.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IRCContent;
import core.otRelatedContent.query.IRCContentSource;

public final class RelatedContentSource extends ComparableObject implements IRCContentSource {
    public CollectionsDao database;

    @Override
    public final long CountContent(otVerseLocation startLocation, otVerseLocation endLocation, ObjectArray contentTypes) {
        ObjectList ranges = ChapterIndex.getInstance().getRanges(startLocation, endLocation);
        // The ranges list is turned into a typed array of its current size so the array-based
        // overloads can be reused.
        ObjectArray verseRanges = new ObjectArray(otLocationRange.class, (otLocationRange[]) ranges.toArray(), ranges.items.size(), true);
        return CountContent(verseRanges, contentTypes);
    }

    @Override
    public final ObjectArray GetContent(otVerseLocation location, otVerseLocation location2, ObjectArray contentTypes) {
        return GetContent(location, location2, contentTypes, CancelToken.INSTANCE);
    }

    @Override
    public final ObjectArray GetContent(otVerseLocation startLocation, otVerseLocation endLocation, ObjectArray contentTypes, CancelToken cancelToken) {
        ObjectList ranges = ChapterIndex.getInstance().getRanges(startLocation, endLocation);
        ObjectArray verseRanges = new ObjectArray(otLocationRange.class, (otLocationRange[]) ranges.toArray(), ranges.items.size(), true);
        return GetContent(verseRanges, contentTypes, cancelToken);
    }

    @Override
    public final long CountContent(ObjectArray verseRanges, ObjectArray contentTypes) {
        // Results exist only when the requested content types include 13. Otherwise the count is
        // zero and the database is never queried.
        if (!contentTypes.contains2(13)) {
            return 0L;
        }
        // The union query is wrapped as a subquery so that COUNT(*) counts its id rows. The scalar
        // result is cast to Long.
        String query = String.format("SELECT COUNT(*) FROM (%1$s)", buildVerseRangeQuery(verseRanges));
        return (Long) database.Query(query, SqliteDataContext.ScalarInt64);
    }

    @Override
    public final ObjectArray GetContent(ObjectArray verseRanges, ObjectArray contentTypes) {
        return GetContent(verseRanges, contentTypes, CancelToken.INSTANCE);
    }

    @Override
    public final ObjectArray GetContent(ObjectArray verseRanges, ObjectArray contentTypes, CancelToken cancelToken) {
        // Uses the same gate on type 13 as CountContent. A request without that type gets an empty
        // IRCContent array.
        if (!contentTypes.contains2(13)) {
            return new ObjectArray(IRCContent.class, 0);
        }
        String verseRangeQuery = buildVerseRangeQuery(verseRanges);
        ObjectList2 resultList = new ObjectList2(IRCContent.class);
        // resultList is handed to the handler and converted to a typed array once the query
        // returns.
        database.Query(verseRangeQuery, new QueryResultHandler(8, resultList));
        ObjectArray arrayResult = resultList.toTypedList();
        return arrayResult;
    }

    @Override
    public final ObjectArray GetContent(RCEntity entity) {
        return GetContent(entity, CancelToken.INSTANCE);
    }

    @Override
    public final ObjectArray GetContent(RCEntity entity, CancelToken cancelToken) {
        TextRunIterable objectList;
        CollectionsDao analyticsHandler = database;
        // A missing database or entity yields an empty array instead of an exception.
        if (analyticsHandler == null || entity == null) {
            return new ObjectArray(IRCContent.class, 0);
        } else {
            LazyValue entityRefsHolder = PoolHolderBase.defaultPool;
            Object[] values = {entity.GetIdentifier()};
            String format = String.format("%1$s = ?", "identifier");
            objectList = analyticsHandler.Query("entity_refs", format, new EmptyObjectList(Object.class, values));
        }
        // With no entity_refs rows there is nothing to join, so returning empty here avoids
        // building an IN clause with no values.
        if (objectList == null || ((LongArrayList) objectList).size == 0) {
            return new ObjectArray(IRCContent.class, 0);
        }
        Object model = CollectionsDao.dataModelHolder.get();
        final TableRegistry trackTables = (TableRegistry) model;
        LazyValue tracksHolder = VideoTrackRecord.FACTORY;
        SortSpec tracksRelation = trackTables.findOrBuildPair("tracks", "entity_refs");
        // Placeholders: %1$s and %4$s are the relation's secondary and primary sort columns, %2$s
        // is the relation name, %3$s is the tracks table, %5$s holds the ids joined by
        // OtString.joinInts, and %6$s and %7$s restrict url_type to web.
        Object[] formatArgs = {
            tracksRelation.secondarySortColumn,
            tracksRelation.name,
            "tracks",
            tracksRelation.primarySortColumn,
            OtString.joinInts(objectList),
            "url_type",
            "web"
        };
        String query = String.format(
                "SELECT DISTINCT %1$s FROM %2$s LEFT JOIN %3$s ON %1$s = %3$s.id WHERE %4$s IN (%5$s) AND %6$s = '%7$s'",
                formatArgs
        );
        ObjectList2 resultList = new ObjectList2(IRCContent.class);
        analyticsHandler.Query(query, new QueryResultHandler(9, resultList));
        ObjectArray arrayResult = resultList.toTypedList();
        return arrayResult;
    }

    /**
     * Builds SELECT id FROM tracks WHERE id IN (...), with one sub-select per range joined by
     * UNION, then restricts url_type to web. An empty range array leaves the parentheses empty.
     */
    public static String buildVerseRangeQuery(ObjectArray verseRanges) {
        final TableRegistry trackTables = (TableRegistry) CollectionsDao.dataModelHolder.get();
        final LazyValue tracksHolder = VideoTrackRecord.FACTORY;
        final LazyValue verseRangesHolder = SharedCacheBase.sharedCache;
        SortSpec verseRangeRelation = trackTables.findOrBuildPair("tracks", "verse_ranges");
        MutableText mutableText = MutableText.format("SELECT id FROM %1$s WHERE id IN (", "tracks");

        for (int i = 0; i < verseRanges.length; i++) {
            if (i > 0) {
                mutableText.appendString(" UNION ");
            }
            var range = (otLocationRange) verseRanges.elements[(int) i];
            otVerseLocation start = ReadingLocation.convertLocation(range.start).getVerseLocation();
            otVerseLocation end = ReadingLocation.convertLocation(range.end).getVerseLocation();
            LazyValue rangesHolder = SharedCacheBase.sharedCache;
            // verse positions are packed as book << 16 | chapter << 8 | verse
            Object[] args = {
                    verseRangeRelation.primarySortColumn,
                    verseRangeRelation.name,
                    "verse_ranges",
                    verseRangeRelation.secondarySortColumn,
                    Integer.valueOf((end.book << 16) | (end.chapter << 8) | end.verse),
                    "end",
                    "start",
                    Integer.valueOf((start.book << 16) | (start.chapter << 8) | start.verse)
            };
            // Each sub-select keeps rows whose start column is at or below the range's packed end
            // and whose end column is at or above its packed start, which is any overlap with the
            // range. For example, book 1, chapter 2, verse 3 packs to 65536 + 512 + 3 = 66051.
            mutableText.appendFormat("SELECT %1$s FROM %2$s LEFT JOIN %3$s ON %4$s = %3$s.rowid WHERE %8$d<=%6$s AND %7$s<=%5$d", args);
        }
        mutableText.appendFormat(") AND %1$s = '%2$s'", "url_type", "web");
        return mutableText.buffer.toString();
    }

    @Override
    public final boolean HasEntities() {
        LazyValue entityRefsHolder = PoolHolderBase.defaultPool;
        // Returns the Boolean that SqliteDataContext.Any produces for a select of all columns from
        // entity_refs.
        return (Boolean) database.Query("*", "entity_refs", SqliteDataContext.Any);
    }
}
