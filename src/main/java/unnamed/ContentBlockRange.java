/*
 * Streams the XML of a range of content blocks from an EPUB component file into a
 * WordTrackingWriter sink. parseBlock finds the block's spine item and manifest item, opens the
 * file, seeks to the block's offset and starts the parser with this object as listener. The
 * callbacks track whether parsing has reached the body and which data-block_id is current, and
 * move state from before, to inside, to past the range. Only events seen while inside are
 * forwarded to the sink. When an element closes before endBlock is reached, the next block is
 * parsed recursively, so one range can span several component files.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class ContentBlockRange extends ComparableObject implements XmlParserListener {
    public long productId;
    public long startBlock;
    public long endBlock;
    // 0: before the range, 1: inside the range, 3: past the range
    public int state;
    /**
     * Last data-block_id seen; parseBlock resets it to -1 so a new file starts with no current
     * block.
     */
    public long currentBlock;
    public BaseXmlParser processor;
    public WordTrackingWriter sink;
    public boolean inBody;

    /**
     * Any missing link (book, block index, block or opened file) is logged and ends the call
     * without touching state or sink.
     */
    public final void parseBlock(final otEPubWordLocation location) {
        final long productId = location.productId;
        final long objectId = location.getObjectId();
        final Book document = otLibrary.getInstance().getDocumentInfo(productId);
        if (document == null) {
            otLogger.Instance().LogError(String.format("otContentBlockRange: failed to get epub resource for product ID %1$d block %2$d", productId, objectId));
            return;
        }
        final BlockRepository documentIndex = document.getDocumentIndex();
        if (documentIndex == null) {
            otLogger.Instance().LogError(String.format("otContentBlockRange: failed to get epub block index for product ID %1$d block %2$d", productId, objectId));
            return;
        }
        final SpineBlock block = documentIndex.getBlock(objectId);
        if (block == null) {
            otLogger.Instance().LogError(String.format("otContentBlockRange: failed to get block ID %1$d in product ID %2$d ", objectId, productId));
            return;
        }
        final SpineItem manifestRef = block.getSpineItem();
        ManifestItem item = null;
        if (manifestRef != null) {
            // A non-positive id leaves item null, and openComponentFile is still called with null.
            final long itemId = manifestRef.GetInt64(SpineItem.getDefaultIdentifier());
            if (itemId > 0L) {
                item = manifestRef.context.getHeader(itemId);
            }
        }
        final SeekableFile open = document.openComponentFile(item);
        try {
            if (open == null) {
                String string;
                if (item == null) {
                    string = "<none>";
                }
                else {
                    string = item.GetString("identifier");
                }
                otLogger.Instance().LogError(String.format("otContentBlockRange: failed to open manifest item %1$s for block %2$d in product ID %3$d", string, objectId, productId));
                return;
            }
            // The stream starts at the block's offset inside its spine item, and the parser is
            // primed with the DOM stack from the stored dom_path, so elements above that point
            // still count as open.
            open.Seek((int)block.GetLocation().spineItemOffset, 0);
            this.currentBlock = -1L;
            this.processor.parse(open, this, otXmlElement.BuildDOMStackFromString(block.GetString("dom_path")), item);
        }
        finally {
            // The file is disposed even when the parser throws; the null check covers the early
            // return for a file that failed to open.
            if (open != null) {
                open.Dispose();
            }
        }
    }

    @Override
    public final void onNodeText(final BaseXmlParser baseXmlParser, final String s) {
        if (this.state != 1) {
            return;
        }
        this.sink.handleNodeText(baseXmlParser, s);
    }

    @Override
    public final void ParserError(final String s) {
        otLogger.Instance().LogError(String.format("otContentBlockRange: parser error in product %1$d block %2$d: '%3$s'", this.productId, this.currentBlock, s));
    }

    @Override
    public final void onNodeStart(final BaseXmlParser baseXmlParser) {
        if (this.state != 1) {
            return;
        }
        this.sink.handleNodeStart(baseXmlParser);
    }

    @Override
    public final void onStartElement(final CancelableParser cancelableParser, final otXmlElement otXmlElement) {
        if (!this.inBody) {
            this.inBody = otXmlElement.IsTagNamed("body");
            return;
        }
        final String attr = otXmlElement.GetAttr("data-block_id");
        if (attr != null) {
            this.currentBlock = FormatUtils.parseLeadingLong(new OtString(attr).value);
        }
        // Worked case: startBlock 5, endBlock 7. Block 5 moves state from 0 to 1, and blocks 5 to
        // 7 are forwarded. The first element tagged 8 cancels parsing and sets state 3 before it
        // can reach the sink. A negative endBlock means only the start block: any later id ends
        // the range.
        final int state = this.state;
        final long startBlock = this.startBlock;
        if (state != 0) {
            if (state == 1) {
                final long endBlock = this.endBlock;
                if (endBlock >= 0 && this.currentBlock > endBlock) {
                    cancelableParser.CancelParsing();
                    this.state = 3;
                } else if (endBlock < 0 && this.currentBlock > startBlock) {
                    cancelableParser.CancelParsing();
                    this.state = 3;
                }
            }
        }
        else if (this.currentBlock >= startBlock) {
            this.state = 1;
        }
        if (this.state != 1) {
            return;
        }
        this.sink.handleStartElement(cancelableParser, otXmlElement);
    }

    @Override
    public final void onNodeName(final BaseXmlParser baseXmlParser, final String s) {
        if (this.state != 1) {
            return;
        }
        this.sink.handleNodeName(baseXmlParser, s);
    }

    @Override
    public final void onElementClosed(final CancelableParser cancelableParser) {
        if (this.state == 1) {
            final long endBlock = this.endBlock;
            if (endBlock > 0L && endBlock > this.currentBlock) {
                final DatabaseRecord blockAtOffset = otLibrary.getInstance().getDocumentInfo(this.productId).getDocumentIndex().getBlock(this.currentBlock).findBlockAtOffset(1L);
                if (blockAtOffset != null) {
                    final long objectId = blockAtOffset.GetObjectId();
                    this.parseBlock(otEPubWordLocation.create(this.productId, objectId, 0L));
                }
            }
        }
    }

    @Override
    public final void onDocumentEnd() {
        this.inBody = false;
    }

    @Override
    public final void onEndElement(final CancelableParser cancelableParser, final otXmlElement otXmlElement) {
        if (this.inBody && !otXmlElement.IsTagNamed("body")) {
            if (this.state != 1) {
                return;
            }
            this.sink.handleEndElement(cancelableParser, otXmlElement);
            return;
        }
        else {
            this.inBody = false;
        }
    }

    @Override
    public final void onElementText(final CancelableParser cancelableParser, final String s) {
        if (this.state != 1) {
            return;
        }
        this.sink.handleElementText(cancelableParser, s);
    }

    /**
     * At the end of each node in range, the sink's block start is moved up to its current text
     * offset.
     */
    @Override
    public final void onNodeEnd(final BaseXmlParser baseXmlParser) {
        if (this.state != 1) {
            return;
        }
        final WordTrackingWriter sink = this.sink;
        sink.blockStartOffset = sink.textOffset;
    }
}
