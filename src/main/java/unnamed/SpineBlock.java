/*
 * Models one row of the blocks table and moves among blocks grouped by their spine item.
 * Navigation queries format SQL with table and column names and this block's rowid, then run it
 * through the context with BLOCK_QUERY. Word-based moves start from the position given by
 * positionSupplier and then resolve to neighbouring blocks.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.math.otMath;

/**
 * Represents specific blocks within EPub books' spine
 *
 */
public class SpineBlock extends ChapterReaderRecord {

    public static final SqlRowFactory BLOCK_QUERY = new SqlRowFactory(6);
    public static final Cache SPINE_QUERY = new Cache(new SqlRowFactory(7));

    /**
     * Cache over a dispatcher bound to this block; its value is read as a Long position by
     * advanceByWords and GetLocation.
     */
    public final Cache positionSupplier;
    public long cachedPosition = 0;


    public SpineBlock(long id, ChapterReader context) {
        super(id, context);
        positionSupplier = new Cache(new ActionDispatcher(this, 10));
    }

    /* Finds the closest hashed block before or after this block within the same group of spine items */
    public final SpineBlock findNearestBlock() {
        // The CTE collects rowids of blocks whose spine item shares this block's group value and
        // whose hash is nonzero, leaving out this block. The nearest earlier and nearest later
        // candidates are unioned and ordered by distance, then by rowid descending. For block 10
        // with candidates 7 and 13, both at distance 3, block 13 comes first.
        String nearestQuery =
                "        WITH %3$s(%2$s) AS              (SELECT %1$s.%2$s              FROM %1$s,%5$s ON %5$s.%2$s=%6$s                AND %7$s=(SELECT %7$s FROM %5$s,%1$s ON %5$s.%2$s=%6$s AND %1$s.%2$s=%8$d)                AND %9$s != 0)         SELECT %2$s, abs(%2$s - %8$d) as %4$s         FROM %1$s         WHERE %2$s = (SELECT %2$s FROM %3$s WHERE %2$s<%8$d ORDER BY %2$s DESC)           UNION ALL         SELECT %2$s, abs(%2$s - %8$d) as %4$s         FROM %1$s         WHERE %2$s = (SELECT %2$s FROM %3$s WHERE %2$s>%8$d)         ORDER BY %4$s, %2$s DESC     ";
        Object[] args = new Object[]{"blocks", "rowid", "spine_blocks", "distance", "spine_items", "spine_item_id", SpineItem.getDefaultName(), this.GetObjectId(), "hash"};
        String query = String.format(nearestQuery, args);
        SqliteDataContext dataContext = (SqliteDataContext) this.mContext;
        SqlRowFactory factory = BLOCK_QUERY;
        return (SpineBlock) dataContext.Query(query, factory);
    }

    public final SpineItem getSpineItem() {
        long itemId =  this.GetInt64("spine_item_id");
        // A non-positive id means the block has no spine item.
        if (itemId <= 0L)
            return null;

        return this.context.getChunkAt(itemId);
    }

    /**
     * Return a SpineBlock for a position <i>words</i> words before (negative) or after (positive)
     * this block.
     */
    public final SpineBlock advanceByWords(long words) {
        if (words == 0L)
            return this;

        otEPubWordLocation loc = otEPubWordLocation.create((Long) this.positionSupplier.get(), this.GetObjectId(), 0L);
        ChapterReader manager = this.context;

        otEPubWordLocation result = BlockRepository.findWordBoundary(manager, loc, words);
        if (result == null)
            return null;

        long blockId = result.getObjectId();
        SpineBlock block = new SpineBlock(blockId, manager);
        // A forward move steps on to the following block in the same group when one exists;
        // otherwise the boundary block itself is returned.
        if (words > 0L) {
            SpineBlock nextBlock = block.findBlockAtOffset(1L);
            if (nextBlock != null)
                block = nextBlock;
        }
        return block;
    }

    public final SpineBlock findBlockAtOffset(long offset) {
        String comparisonOperator = "<";
        if (offset >= 0L)
            comparisonOperator = ">";

        String query;
        String order = "ASC";
        if (offset < 0L) {
            order = "DESC";
        }

        LazyValue rootFactory = SpineItem.ROOT_FACTORY;
        String blockOffsetQuery = "SELECT %1$s.%2$s                                         FROM %1$s LEFT JOIN %3$s ON %3$s.%2$s = %4$s                                         WHERE %1$s.%2$s %5$s %6$d                                         AND %7$s = (SELECT %7$s FROM %3$s, %1$s ON %3$s.%2$s = %4$s                                             AND %1$s.%2$s = %6$d)                                         ORDER BY %1$s.%2$s %8$s LIMIT 1 OFFSET %9$d";
        // The offset picks direction and rank: 3 means the third block after (skip 2, ascending),
        // and -1 the nearest block before (skip 0, descending). Only blocks in the same group are
        // counted.
        long skipCount = otMath.abs(offset) - 1L;

        Object[] args = new Object[]{"blocks", "rowid", "spine_items", "spine_item_id", comparisonOperator, this.GetObjectId(), SpineItem.getDefaultName(), order, skipCount};
        query = String.format(blockOffsetQuery, args);
        SqliteDataContext dataContext = (SqliteDataContext) this.mContext;
        SqlRowFactory factory = BLOCK_QUERY;
        return (SpineBlock) dataContext.Query(query, factory);
    }


    public final otEPubLocation GetLocation() {
        long position = (Long) this.positionSupplier.get();
        // spine_item_id becomes an index by subtracting one, so id 3 gives index 2.
        long itemIndex = this.GetInt64("spine_item_id") - 1L;
        long itemOffset = this.GetInt64("spine_item_offset");
        return new otEPubLocation(position, itemIndex, itemOffset);
    }

    @Override
    public final String GetTableName() {
        return "blocks";
    }
}
