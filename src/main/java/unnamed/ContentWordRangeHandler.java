/*
 * Streams the XML content between two word locations of a book to another handler and drops
 * everything outside that range. start seeks the parser to the start block and feeds the parse
 * callbacks to this object. A three-value state moves from before, to inside, to past the range as
 * block ids and word counts advance. Elements opened before the range are kept and replayed when
 * it begins, and elements opened inside it are kept so their ends can be sent when it stops.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class ContentWordRangeHandler extends ComparableObject implements XmlParserListener {
    // 0 = before the range, 1 = inside the range, 2 = past the range
    public int state;
    public final long startBlock;
    public final long startWord;
    public final long productId;
    public ComparableObject listener;
    public final long endBlock;
    public final long endWord;
    /**
     * Holds the current block from the last data-block_id attribute, and is -1 until one is seen;
     * wordIndex counts word starts since that attribute.
     */
    public long blockId;
    public long wordIndex;
    /**
     * Non-img elements opened before the range begins, replayed by updateState once it does.
     */
    public final ObjectStack openElements;
    /**
     * Non-img elements opened inside the range, drained to send their ends when the range stops.
     */
    public final ObjectStack imageStack;
    public boolean inBody;
    public BaseXmlParser reader;

    public ContentWordRangeHandler(otEPubWordLocation start, otEPubWordLocation end) {
        if (start == null) {
            throw new otArgumentNullException("start");
        }
        this.productId = start.productId;
        this.startBlock = start.getObjectId();
        this.startWord = start.offset;
        // Without an end location both end fields are -1. updateState only ends the range when
        // endBlock is above zero, so the range then never reaches state 2 by word count.
        this.endBlock = end != null ? end.getObjectId() : -1L;
        this.endWord = end != null ? end.offset : -1L;
        this.state = 0;
        this.blockId = -1L;
        this.openElements = new ObjectStack();
        this.imageStack = new ObjectStack();
        this.inBody = false;
        this.reader = null;
        this.listener = null;
    }

    public final int updateState(CancelableParser x) {
        int ordinal = this.state;
        if (ordinal != 0) {
            if (ordinal == 1) {
                try {
                    long endBlock = this.endBlock;
                    if (0 < endBlock) {
                        long blockId = this.blockId;
                        // The end is reached past the end block, or at its endWord-th word. With
                        // end block 12 word 3, the third onNodeStart in block 12 raises wordIndex
                        // to 3 and stops the range before that word is forwarded.
                        if (endBlock < blockId || (endBlock == blockId && this.endWord <= this.wordIndex)) {
                            // the range has ended: close every element still open inside it
                            while (true) {
                                otXmlElement pop = (otXmlElement) this.imageStack.pop();
                                if (pop == null) {
                                    break;
                                }
                                // The element is pushed back because closeElement in state 1 pops
                                // this stack itself; the loop ends when the stack is empty.
                                this.imageStack.push(pop);
                                closeElement(x, pop);
                            }
                            // Parsing is cancelled at once. If an otException is thrown before
                            // this point, it is swallowed and the state stays as it was.
                            x.CancelParsing();
                            this.state = 2;
                        }
                    }
                } catch (otException e) {
                }
            }
        } else {
            try {
                long blockId = this.blockId;
                long startBlock = this.startBlock;
                // The range begins once any later block is reached, or at the start block once
                // startWord words have started. With start word 2, the first check after the
                // second word's start passes, so forwarding begins with the third word.
                if ((blockId == startBlock && this.wordIndex >= this.startWord) || blockId > startBlock) {
                    this.state = 1;
                    // replay the elements that were opened before the range started
                    ObjectArray objectList = this.openElements.toList();
                    // Each replayed element goes through openElement, which now sees state 1 and
                    // pushes it onto imageStack, so it is also closed when the range stops.
                    for (int i = objectList.length - 1; i >= 0; i--) {
                        openElement(x, (otXmlElement) objectList.elements[i]);
                    }
                }
            } catch (otException e2) {
            }
        }
        return this.state;
    }

    /**
     * The reader and listener are held only while seekToLocation runs, so forwarding happens
     * during this call and both are cleared afterwards.
     */
    public final void start(BaseXmlParser reader, XmlNodeHandler listener) {
        this.state = 0;
        this.reader = reader;
        this.listener = (ComparableObject) listener;
        long startBlock = this.startBlock;
        long startWord = this.startWord;
        seekToLocation(otEPubWordLocation.create(this.productId, startBlock, startWord));
        this.reader = null;
        this.listener = null;
    }

    public final void closeElement(CancelableParser x, otXmlElement element) {
        // img elements are never pushed onto either stack, so closing one pops nothing, which
        // keeps both stacks matched. Before the range an end only pops openElements; past the
        // range an end is ignored.
        boolean IsTagNamed = element.IsTagNamed("img");
        int ordinal = this.state;
        if (ordinal != 0) {
            if (ordinal == 1) {
                if (!IsTagNamed) {
                    this.imageStack.pop();
                }
                ((XmlNodeHandler) this.listener).handleEndElement(x, element);
                return;
            }
        } else if (!IsTagNamed) {
            this.openElements.pop();
        }
    }

    public final void openElement(CancelableParser x, otXmlElement element) {
        boolean IsTagNamed = element.IsTagNamed("img");
        // updateState runs first, so an element start can itself be where the range begins or
        // ends, and the resulting state decides where the element goes.
        int updateState = updateState(x);
        if (updateState != 0) {
            if (updateState == 1) {
                if (!IsTagNamed) {
                    this.imageStack.push(element);
                }
                ((XmlNodeHandler) this.listener).handleStartElement(x, element);
                return;
            }
        } else if (!IsTagNamed) {
            this.openElements.push(element);
        }
    }

    @Override
    public final void onStartElement(CancelableParser x, otXmlElement element) {
        // Everything up to and including the body start tag is skipped, so body itself never
        // reaches either stack or the listener.
        if (!this.inBody) {
            this.inBody = element.IsTagNamed("body");
            return;
        }
        String GetAttr = element.GetAttr("data-block_id");
        if (GetAttr != null) {
            // A block id attribute starts a new block: the leading number of its value becomes
            // blockId and the word count restarts at 0.
            this.blockId = FormatUtils.parseLeadingLong(new OtString(GetAttr).value);
            this.wordIndex = 0L;
        }
        openElement(x, element);
    }

    @Override
    public final void onEndElement(CancelableParser x, otXmlElement element) {
        if (this.inBody && !element.IsTagNamed("body")) {
            closeElement(x, element);
            return;
        }
        this.inBody = false;
    }

    @Override
    public final void onElementText(CancelableParser x, String text) {
        if (this.state == 1) {
            ((XmlNodeHandler) this.listener).handleElementText(x, text);
        }
    }

    @Override
    public final void onElementClosed(CancelableParser x) {
        // Outside the range, or with no end bound, each element left on imageStack is popped and
        // closed. It is pushed back first only in state 1, because only then does closeElement pop
        // it again.
        if (this.state != 1 || 0 >= this.endBlock) {
            while (true) {
                otXmlElement pop = (otXmlElement) this.imageStack.pop();
                if (pop == null) {
                    return;
                }
                if (this.state == 1) {
                    this.imageStack.push(pop);
                }
                closeElement(x, pop);
            }
        } else {
            // Inside a bounded range the component ended before the end location, so parsing
            // continues from word 0 of the block found at offset 1 from the current block, through
            // a fresh seekToLocation.
            long j = this.productId;
            otLibrary Instance = otLibrary.Instance();
            SpineBlock block = Instance.getDocumentInfo(j).getDocumentIndex().getBlock(this.blockId);
            SpineBlock nextBlock;
            if (block == null) {
                nextBlock = null;
            } else {
                nextBlock = block.findBlockAtOffset(1L);
            }
            if (nextBlock != null) {
                long objectId = nextBlock.GetObjectId();
                seekToLocation(otEPubWordLocation.create(this.productId, objectId, 0L));
            }
        }
    }

    @Override
    public final void onNodeName(BaseXmlParser reader, String name) {
        if (this.state == 1) {
            ((XmlNodeHandler) this.listener).handleNodeName(reader, name);
        }
    }

    @Override
    public final void ParserError(String message) {
        otLogger.Instance().LogError(String.format("otContentWordRange: parser error in product ID %1$d, block %2$d word %3$d: '%4$s'", Long.valueOf(this.productId), Long.valueOf(this.blockId), Long.valueOf(this.wordIndex), message));
    }

    @Override
    public final void onNodeText(BaseXmlParser reader, String text) {
        if (this.state == 1) {
            ((XmlNodeHandler) this.listener).handleNodeText(reader, text);
        }
    }

    @Override
    public final void onNodeStart(BaseXmlParser reader) {
        this.wordIndex++;
        // Inside the range the end is checked here, so the word that reaches it gets no start.
        if (this.state == 1 && updateState(reader) == 1) {
            ((XmlNodeHandler) this.listener).handleNodeStart(reader);
        }
    }

    @Override
    public final void onNodeEnd(BaseXmlParser reader) {
        // The word whose end starts the range got no start, so it gets no end either.
        boolean started = this.state == 1;
        int updateState = updateState(reader);
        if (updateState == 0 || !started) {
            return;
        }
        if (updateState != 1) {
            return;
        }
        ((XmlNodeHandler) this.listener).handleNodeEnd(reader);
    }

    @Override
    public final void onDocumentEnd() {
        this.inBody = false;
    }

    public final void seekToLocation(otEPubWordLocation location) {
        // A null from any lookup step, whether document info, block index, block or component
        // file, ends the seek without parsing.
        long j = location.productId;
        otLibrary Instance = otLibrary.Instance();
        Book documentInfo = Instance.getDocumentInfo(j);
        if (documentInfo != null) {
            BlockRepository documentIndex = documentInfo.getDocumentIndex();
            if (documentIndex != null) {
                SpineBlock block = documentIndex.getBlock(location.getObjectId());
                if (block != null) {
                    SpineItem spineItem = block.getSpineItem();
                    ManifestItem manifestItem = null;
                    if (spineItem != null) {
                        // A manifest item is resolved only when the spine item's identifier is
                        // positive; otherwise openComponentFile receives null.
                        long GetInt64 = spineItem.GetInt64(SpineItem.getDefaultIdentifier());
                        if (GetInt64 > 0) {
                            manifestItem = spineItem.context.getHeader(GetInt64);
                        }
                    }
                    SeekableFile openComponentFile = documentInfo.openComponentFile(manifestItem);
                    if (openComponentFile != null) {
                        try {
                            // The file is positioned at the block's offset inside its spine item.
                            // The DOM path stored with the block tells the parser which elements
                            // are already open at that point.
                            openComponentFile.Seek((int) block.GetLocation().spineItemOffset, 0);
                            // blockId and both stacks are reset before parsing, because this
                            // method is also re-entered from onElementClosed to continue in a
                            // following block.
                            this.blockId = -1L;
                            this.openElements.Clear();
                            this.imageStack.Clear();
                            ObjectStack BuildDOMStackFromString = otXmlElement.BuildDOMStackFromString(block.GetString("dom_path"));
                            this.reader.parse(openComponentFile, this, BuildDOMStackFromString, manifestItem);
                        } finally {
                            openComponentFile.Dispose();
                        }
                    } else if (openComponentFile != null) {
                        openComponentFile.Dispose();
                    }
                }
            }
        }
    }
}
