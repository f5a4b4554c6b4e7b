package unnamed;

import core.otBook.location.otEPubWordLocation;

/**
 * Reads the text of a run of blocks of one product through parser into collector.
 */
public final class BlockTextReader {
    public long productId;
    public long startBlockId;
    /**
     * Last block to read; -1 reads the start block only.
     */
    public long endBlockId;
    public int flags;
    public int limit;
    public boolean stopped;
    public BaseXmlParser parser;
    public PlainTextCollector collector;

    /**
     * Feeds everything from start to the end of the last block to the collector; the range ends at
     * word 0 of the block after it.
     */
    public final void read(otEPubWordLocation start) {
        long lastBlock = this.endBlockId == -1 ? this.startBlockId : this.endBlockId;
        otEPubWordLocation end = otEPubWordLocation.create(this.productId, lastBlock + 1, 0L);
        new ContentWordRangeHandler(start, end).start(this.parser, this.collector);
        this.stopped = true;
    }
}
