/*
 * Runs SQL against a chapter's blocks and spine_items tables to fetch a block by rowid or hash,
 * find the block covering a spine location, list block ids in a range, count words between two
 * word locations, and step a word location or word offset across blocks. Each query is built as
 * SQL text with String.format. It then goes to the SqliteDataContext Query or GetEntity call, with
 * a RowMapper, CallbackTask or WordLocationFinder that turns the rows into the result. Instance
 * methods reach the connection through the database field, while the two static helpers take the
 * connection as an argument. Where a query spans several blocks, it is limited to blocks whose
 * spine item has the same value, in the column named by SpineItem.getDefaultName(), as the
 * starting block's spine item.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.math.otMath;

import org.apache.commons.lang3.StringUtils;

public final class BlockRepository extends ComparableObject {
    /**
     * Connection used by every instance query; each use casts it to SqliteDataContext.
     */
    public ChapterReader database;
    public LazyValue blockCache;

    @Override
    public final void finalize() {
        this.database = null;
        this.blockCache = null;
    }

    /**
     * Builds and runs one SQL aggregate over table tableName for the words between two word locations.
     * Example: both in block 7, offsets 3 and 10, gives 10 - 3 + 1 = 8. A negative start offset is
     * clamped to 0.
     */
    public static long sumWordCounts(DatabaseConnection dataContext, String tableName, String wordCountColumn, WordLocationMarker startLocation, WordLocationMarker endLocation) {
        String countExpression;
        String whereClause;
        // The start offset is clamped with max(..., 0); the end offset is used as given.
        long objectId = ((otEPubWordLocation) startLocation).getObjectId();
        long max = otMath.max(((otEPubWordLocation) startLocation).offset, 0L);
        long objectId2 = ((otEPubWordLocation) endLocation).getObjectId();
        long j = ((otEPubWordLocation) endLocation).offset;
        // When both locations are in the same block, the count is a literal arithmetic expression
        // evaluated against that single row.
        if (objectId == objectId2) {
            countExpression = String.format("%1$d - %2$d +1", new Object[]{Long.valueOf(j), Long.valueOf(max)});
            whereClause = String.format("rowid = %1$d", new Object[]{Long.valueOf(objectId)});
        } else if (objectId < objectId2) {
            countExpression = String.format("SUM(CASE %6$s.rowid             WHEN %1$d THEN %5$s-%2$d             WHEN %3$d THEN %4$d +1  /*adding here addresses end of spine*/             ELSE %5$s END)", new Object[]{Long.valueOf(objectId), Long.valueOf(max), Long.valueOf(objectId2), Long.valueOf(j), wordCountColumn, tableName});
            whereClause = String.format("%1$s.rowid BETWEEN %2$d AND %3$d", new Object[]{tableName, Long.valueOf(objectId), Long.valueOf(objectId2)});
        } else {
            countExpression = String.format("SUM(CASE %6$s.rowid             WHEN %1$d THEN -%2$d             WHEN %3$d THEN -(%5$s-%4$d) +1             ELSE -%5$s END)", new Object[]{Long.valueOf(objectId), Long.valueOf(max), Long.valueOf(objectId2), Long.valueOf(j), wordCountColumn, tableName});
            whereClause = String.format("%1$s.rowid BETWEEN %3$d AND %2$d", new Object[]{tableName, Long.valueOf(objectId), Long.valueOf(objectId2)});
        }
        // For a multi-block span over blocks, the table becomes a join with spine_items. Only rows
        // whose spine item matches the start block's value in the SpineItem.getDefaultName()
        // column are summed.
        if (objectId != objectId2) {
            SqlRowFactory blockTable = SpineBlock.BLOCK_QUERY;
            // Checks reference equality first, then falls back to StringUtils.equals, which also
            // treats two nulls as equal.
            if (tableName == "blocks" || StringUtils.equals(tableName, "blocks")) {
                LazyValue lazyValue2 = SpineItem.ROOT_FACTORY;
                tableName = String.format("%1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.rowid", new Object[]{"blocks", "spine_items", "spine_item_id"});
                whereClause = String.format("%1$s AND %2$s.%3$s = (SELECT %3$s FROM %2$s LEFT JOIN %4$s ON %4$s.%5$s = %2$s.rowid WHERE %4$s.rowid = %6$d)", new Object[]{whereClause, "spine_items", SpineItem.getDefaultName(), "blocks", "spine_item_id", Long.valueOf(objectId)});
            }
        }
        // ScalarInt64 makes Query return the single aggregate as a Long, which is then unboxed.
        return ((Long) dataContext.Query(countExpression, tableName, whereClause, null, SqliteDataContext.ScalarInt64)).longValue();
    }

    /**
     * Returns a word location moved j words from the given one, searching only blocks whose spine
     * item shares the start block's SpineItem.getDefaultName() value. It returns null for a null
     * reader or a location from another product, and returns the same location unchanged for j ==
     * 0.
     */
    public static otEPubWordLocation findWordBoundary(ChapterReader chapterReader, otEPubWordLocation otepubwordlocation, long j) {
        String str;
        otEPubWordLocation otepubwordlocation2 = otepubwordlocation;
        WordLocationFinder wordLocationFinder;
        if (chapterReader == null) {
            return null;
        }
        if (otepubwordlocation2.productId != ProductIdReader.getProductId(chapterReader)) {
            return null;
        }
        if (j == 0) {
            return otepubwordlocation2;
        }
        // Positive j reads rowid and word_count for blocks at or after the start block. The
        // WordLocationFinder gets direction flag 0.
        if (j > 0) {
            SqlRowFactory blockTable = SpineBlock.BLOCK_QUERY;
            str = String.format("            SELECT %1$s.%2$s,%3$s             FROM %1$s,%4$s ON %4$s.%2$s=%5$s             WHERE %1$s.%2$s >= %7$d               AND %6$s = (SELECT %6$s FROM %4$s,%1$s ON %4$s.%2$s=%5$s AND %1$s.%2$s=%7$d)         ", new Object[]{"blocks", "rowid", "word_count", "spine_items", "spine_item_id", SpineItem.getDefaultName(), Long.valueOf(otepubwordlocation.getObjectId())});
            wordLocationFinder = new WordLocationFinder(otepubwordlocation2, j, 0);
        } else {
            SqlRowFactory blockTable2 = SpineBlock.BLOCK_QUERY;
            str = String.format("            SELECT %1$s.%2$s,%3$s             FROM %1$s,%4$s ON %4$s.%2$s=%5$s             WHERE %1$s.%2$s <= %7$d               AND %6$s = (SELECT %6$s FROM %4$s,%1$s ON %4$s.%2$s=%5$s AND %1$s.%2$s=%7$d)             ORDER BY %1$s.%2$s DESC         ", new Object[]{"blocks", "rowid", "word_count", "spine_items", "spine_item_id", SpineItem.getDefaultName(), Long.valueOf(otepubwordlocation.getObjectId())});
            wordLocationFinder = new WordLocationFinder(otepubwordlocation2, j, 1);
        }
        // The finder is the row handler, and whatever it produces is returned as the moved
        // location.
        return (otEPubWordLocation) ((SqliteDataContext) chapterReader).Query(str, wordLocationFinder);
    }

    /**
     * Loads one block by rowid through GetEntity, using RowMapper mode 2.
     */
    public final SpineBlock getBlock(long j) {
        ChapterReader chapterReader = this.database;
        String str = "blocks";
        SqlRowFactory blockTable = SpineBlock.BLOCK_QUERY;
        return (SpineBlock) ((SqliteDataContext) chapterReader).GetEntity(str, j, new RowMapper(this, 2));
    }

    public final SpineBlock findBlockByHash(String hash) {
        ChapterReader chapterReader = this.database;
        String tableName = "blocks";
        SqlRowFactory blockTable = SpineBlock.BLOCK_QUERY;
        // The hash is bound to the ? placeholder instead of being formatted into the SQL text.
        return (SpineBlock) ((SqliteDataContext) chapterReader).GetEntity(tableName, String.format("%1$s = ?", new Object[]{"hash"}), new EmptyObjectList(Object.class, new Object[]{hash}), new RowMapper(this, 3));
    }

    /**
     * Returns the rowids from firstBlockId to lastBlockId inclusive whose spine item matches the
     * first block's SpineItem.getDefaultName() value. If firstBlockId > lastBlockId, BETWEEN
     * matches nothing.
     */
    public final ObjectArray findBlockIdsInRange(long firstBlockId, long lastBlockId) {
        SqlRowFactory blockTable = SpineBlock.BLOCK_QUERY;
        String format = String.format("SELECT %1$s.rowid FROM %1$s LEFT JOIN %2$s ON %2$s.rowid = %1$s.%3$s         WHERE %1$s.rowid BETWEEN %5$d AND %6$d AND %2$s.%4$s = (SELECT %4$s FROM %2$s LEFT JOIN %1$s ON %2$s.rowid = %1$s.%3$s WHERE %1$s.rowid = %5$d)", new Object[]{"blocks", "spine_items", "spine_item_id", SpineItem.getDefaultName(), Long.valueOf(firstBlockId), Long.valueOf(lastBlockId)});
        ChapterReader chapterReader = this.database;
        RowMapper rowMapper = new RowMapper(this, 0);
        return (ObjectArray) ((SqliteDataContext) chapterReader).Query(format, rowMapper);
    }

    public final SpineBlock findBlockAt(otEPubLocation otepublocation) {
        if (otepublocation == null) {
            return null;
        }
        long j = otepublocation.spineItemId;
        // Takes the largest rowid among blocks of spine_item_id = spineItemId + 1 whose
        // spine_item_offset is at or before the location, that is, the last block starting at or
        // before it. If none qualifies, COALESCE falls back to that spine item's first block.
        // Example: spineItemId 3 at offset 120 searches spine_item_id 4 for spine_item_offset <=
        // 120.
        String format = String.format("COALESCE(max(rowid),(SELECT min(rowid) FROM blocks WHERE %1$s=%2$d))", new Object[]{"spine_item_id", Long.valueOf(j + 1)});
        String spineItemColumn = "spine_item_id";
        long j2 = j + 1;
        String offsetColumn = "spine_item_offset";
        ChapterReader chapterReader = this.database;
        SqlRowFactory blockTable = SpineBlock.BLOCK_QUERY;
        return (SpineBlock) ((SqliteDataContext) chapterReader).Query(format, "blocks", String.format("%1$s=%2$d AND %3$s<=%4$d", new Object[]{spineItemColumn, Long.valueOf(j2), offsetColumn, otepublocation.spineItemOffset}), null, new RowMapper(this, 5));
    }

    /**
     * Uses the blocks table and its word_count column, so multi-block spans get the same
     * spine-item limit and the same sign convention as sumWordCounts.
     */
    public final long wordCountBetween(WordLocationMarker startLocation, WordLocationMarker endLocation) {
        ChapterReader chapterReader = this.database;
        String str = "blocks";
        SqlRowFactory blockTable = SpineBlock.BLOCK_QUERY;
        return sumWordCounts(chapterReader, str, "word_count", startLocation, endLocation);
    }

    /**
     * Walks forward from block j, consuming longValue.value search words block by block, and
     * returns the block where the count lands.
     */
    public final long searchWordOffset(long j, LongValue longValue) {
        SqlRowFactory blockTable = SpineBlock.BLOCK_QUERY;
        // The recursive CTE starts at block j with approx set to the bound value. Each step moves
        // to bid+1 and subtracts the previous block's search_word_count. It stops when the
        // remainder would go negative or the next block has a different spine value. Example:
        // value 70, block 10 with 50 words and block 11 with 30 gives rows (10,70) and (11,20);
        // the next remainder would be -10, so the walk stops. SELECT max(bid), approx then yields
        // 11 and 20.
        String format = String.format("         WITH RECURSIVE search_blocks(bid, approx, searchWords, spine) AS (             SELECT %1$s.rowid, ?, %2$s, %3$s               FROM %1$s, %4$s ON %4$s.rowid=%5$s               WHERE %1$s.rowid = ?             UNION ALL SELECT bid+1, approx-searchWords AS offset, %2$s, spine                       FROM search_blocks,                         %1$s ON %1$s.rowid=bid+1,                         %4$s ON %4$s.rowid=%5$s             WHERE offset >= 0 AND spine = %3$s         )         SELECT max(bid), approx FROM search_blocks", new Object[]{"blocks", "search_word_count", SpineItem.getDefaultName(), "spine_items", "spine_item_id"});
        ChapterReader chapterReader = this.database;
        // Binds longValue.value first and j second to match the two ? placeholders. CallbackTask,
        // built with j and longValue, handles the row, and the Long it yields is returned.
        return ((Long) ((SqliteDataContext) chapterReader).Query(format, new EmptyObjectList(Object.class, new Object[]{longValue.value, Long.valueOf(j)}), new CallbackTask(j, longValue, 5))).longValue();
    }
}
