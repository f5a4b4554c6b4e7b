/*
 * Extracts the XML of a verse range from a book's content files and streams it to a sink handler.
 * beginBlock loads the block holding the start verse and parses it with this object as the
 * listener. The callbacks track open tags on two stacks and change state on data-verse attributes.
 * Elements, text and node events are forwarded to the sink only while the range is active. When a
 * block ends mid-range the next block is parsed with the open body tags kept. Once a verse past
 * the range appears, every still-open tag is closed and parsing is cancelled.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class VerseRangeParser extends ComparableObject implements XmlParserListener {
    public final otVerseLocation startLocation;
    /**
     * Set only while beginBlock runs, and cast to XmlNodeHandler on every forward. All parsing
     * must therefore complete inside that call.
     */
    public ComparableObject sink;
    /**
     * Left null when no end is given or the end equals the start. The range is then a single
     * verse, and the state jumps straight from 0 to 2.
     */
    public otVerseLocation endLocation;
    /**
     * Holds the non-image tags opened before the range starts. When the first matching verse
     * appears, they are replayed so the sink also sees the enclosing markup.
     */
    public final ObjectStack preambleStack;
    /**
     * Holds the non-image tags opened inside the range that are still unclosed. When the range
     * stops, matching end tags are emitted from it.
     */
    public final ObjectStack bodyStack;
    // 0: before the range, 1: inside the range, 2: end verse reached, 3: finished
    public int state;
    /**
     * True only between the body start tag and its end tag. Elements outside body are ignored.
     */
    public boolean inBody;
    /**
     * Set only during beginBlock. Both the first load and any follow-on block load parse through
     * it.
     */
    public BaseXmlParser parser;
    /**
     * Holds the last data-block_id value seen, or -1 until one appears. It selects the following
     * block and labels error messages.
     */
    public long blockId;

    public VerseRangeParser(otVerseLocation startLocation, otVerseLocation endLocation) {
        this.startLocation = startLocation;
        this.endLocation = null;
        // Example: if the start and end are both verse 3, endLocation stays null.
        if (endLocation != null && !endLocation.IsEqual(startLocation)) {
            this.endLocation = endLocation;
        }

        this.bodyStack = new ObjectStack();
        this.preambleStack = new ObjectStack();
        this.state = 0;
        this.inBody = false;
        this.parser = null;
        this.sink = null;
        this.blockId = -1L;
    }

    /**
     * The order matters. The state is reset before loading, and parser and sink are cleared only
     * afterwards, because parsing, including any follow-on blocks, runs synchronously inside
     * loadLocation.
     */
    public final void beginBlock(BaseXmlParser baseXmlParser, XmlNodeHandler xmlNodeListener) {
        this.state = 0;
        this.parser = baseXmlParser;
        this.sink = (ComparableObject) xmlNodeListener;
        this.loadLocation(this.startLocation.toWordLocation());
        this.parser = null;
        this.sink = null;
    }

    /**
     * Handles a closing tag by popping the stack for the current phase. In states 1 and 2 it also
     * forwards the end element to the sink. img tags are never pushed in handleTag and are not
     * popped here either, which keeps pushes and pops paired.
     */
    public final void handleOpenTag(CancelableParser xmlParserCancelable, otXmlElement xmlElement) {
        boolean isImage = xmlElement.IsTagNamed("img");
        switch (this.state) {
            default:
                break;
            case 0:
                // Case 0 falls through into case 3's return, so nothing reaches the sink before
                // the range starts.
                if (!isImage) {
                    this.preambleStack.pop();
                }
            case 3:
                return;
            case 1:
            case 2:
                if (!isImage) {
                    this.bodyStack.pop();
                }

                ((XmlNodeHandler) this.sink).handleEndElement(xmlParserCancelable, xmlElement);
        }

    }

    /**
     * Handles an opening tag: non-img tags are pushed onto the current phase's stack, and start
     * elements are forwarded in states 1 and 2. In state 3 everything is dropped.
     */
    public final void handleTag(CancelableParser xmlParserCancelable, otXmlElement xmlElement) {
        boolean isImage = xmlElement.IsTagNamed("img");
        switch (this.state) {
            default:
                break;
            case 0:
                if (!isImage) {
                    this.preambleStack.push(xmlElement);
                }
            case 3:
                return;
            case 1:
            case 2:
                if (!isImage) {
                    this.bodyStack.push(xmlElement);
                }

                ((XmlNodeHandler) this.sink).handleStartElement(xmlParserCancelable, xmlElement);
        }

    }

    /**
     * If any link in the chain (location, document, index or block) is missing, the call returns
     * without parsing anything.
     */
    public final void loadLocation(otEPubWordLocation location) {
        if (location != null) {
            Book document = otLibrary.getInstance().getDocumentInfo(location.productId);
            if (document != null) {
                BlockRepository documentIndex = document.getDocumentIndex();
                if (documentIndex != null) {
                    SpineBlock documentNode = documentIndex.getBlock(location.getObjectId());
                    if (documentNode != null) {
                        documentNode.cachedPosition = location.productId;
                        SpineItem spineItem = documentNode.getSpineItem();
                        ManifestItem manifestItem = null;
                        if (spineItem != null) {
                            // manifestItem stays null unless the spine item has a positive
                            // identifier, in which case openComponentFile receives null.
                            long identifier = spineItem.GetInt64(SpineItem.getDefaultIdentifier());
                            if (identifier > 0L) {
                                manifestItem = spineItem.context.getHeader(identifier);
                            }
                        }

                        // The file is seeked to the block's offset. Both stacks are cleared before
                        // the first block; a following block keeps the open body tags.
                        SeekableFile file = document.openComponentFile(manifestItem);
                        if (file != null) {
                            try {
                                file.Seek((int) documentNode.GetLocation().spineItemOffset, 0);
                                this.preambleStack.Clear();
                                if (this.state == 0) {
                                    this.bodyStack.Clear();
                                }
                                // The parser starts with an element stack rebuilt from the block's
                                // stored dom_path.
                                ObjectStack objectStack = otXmlElement.BuildDOMStackFromString(documentNode.GetString("dom_path"));
                                // parse calls back into this object synchronously. A follow-on
                                // load started from onElementClosed runs nested inside this call.
                                this.parser.parse(file, this, objectStack, manifestItem);
                            } finally {
                                // The file is disposed even if parsing throws.
                                file.Dispose();
                            }
                        } else if (file != null) {
                            file.Dispose();
                        }

                    }
                }
            }
        }
    }

    @Override
    public final void onStartElement(CancelableParser xmlParserCancelable, otXmlElement xmlElement) {
        // The body start tag only sets inBody; it is never pushed or forwarded.
        if (!this.inBody) {
            this.inBody = xmlElement.IsTagNamed("body");
        } else {
            String string1 = xmlElement.GetAttr("data-verse");
            if (string1 != null) {
                otVerseLocation location = otVerseLocation.fromString(new OtString(string1));
                int currentState = this.state;
                otVerseLocation endLocation = this.endLocation;
                switch (currentState) {
                    case 0:
                        // With a null start, the first verse found qualifies. Otherwise the first
                        // verse at or after the start triggers the switch; for example, with start
                        // 3 and verses 1, 2, 3, the switch happens at 3.
                        if (this.startLocation == null || this.startLocation.CompareToObject(location) <= 0L) {
                            // With no end, state 2 means the next data-verse element ends the
                            // range, so exactly one verse is emitted.
                            this.state = endLocation != null ? 1 : 2;
                            ObjectArray objectArray = this.preambleStack.toList();

                            // Each tag is replayed through handleTag in the new state, so it is
                            // pushed onto bodyStack and sent to the sink before the verse element
                            // itself. Iteration runs from the last toList entry to the first, and
                            // preambleStack is not cleared here.
                            for (int index = objectArray.length - 1; index >= 0; --index) {
                                otXmlElement xmlElement2 = (otXmlElement) objectArray.elements[(int) (long) index];
                                this.handleTag(xmlParserCancelable, xmlElement2);
                            }
                        }
                    // Case 0 falls through to this break.
                    case 3:
                    default:
                        break;
                    case 1:
                        // Example: a range from 3 to 5 stays in state 1 through verse 4 and moves
                        // to state 2 at verse 5, whose content is still emitted.
                        if (endLocation != null && endLocation.IsEqual(location)) {
                            this.state = 2;
                        }
                        break;
                    case 2:

                        // A verse after the end closes every open body tag through handleOpenTag,
                        // cancels the parse, and sets state 3. The loop ends because each pass
                        // pops one entry from bodyStack.
                        while (true) {
                            otXmlElement xmlElement1 = (otXmlElement) this.bodyStack.peek();
                            if (xmlElement1 == null) {
                                xmlParserCancelable.CancelParsing();
                                this.state = 3;
                                break;
                            }

                            this.handleOpenTag(xmlParserCancelable, xmlElement1);
                        }
                }
            }

            // Read for every element inside body, whatever the current state.
            string1 = xmlElement.GetAttr("data-block_id");
            if (string1 != null) {
                this.blockId = FormatUtils.parseLeadingLong(new OtString(string1).value);
            }

            // In state 3 this does nothing, so the verse that ended the range is not forwarded.
            this.handleTag(xmlParserCancelable, xmlElement);
        }
    }

    @Override
    public final void onEndElement(CancelableParser xmlParserCancelable, otXmlElement xmlElement) {
        // The closing body tag resets inBody, and end tags that arrive outside body also take this
        // branch.
        if (this.inBody && !xmlElement.IsTagNamed("body")) {
            this.handleOpenTag(xmlParserCancelable, xmlElement);
        } else {
            this.inBody = false;
        }

    }

    /**
     * This and the other node callbacks below forward to the sink only in states 1 and 2, and drop
     * events in states 0 and 3.
     */
    @Override
    public final void onNodeName(BaseXmlParser baseXmlParser, String string) {
        switch (this.state) {
            default:
                return;
            case 1:
            case 2:
                ((XmlNodeHandler) this.sink).handleNodeName(baseXmlParser, string);
        }
    }

    @Override
    public final void onNodeText(BaseXmlParser baseXmlParser, String string) {
        switch (this.state) {
            default:
                return;
            case 1:
            case 2:
                ((XmlNodeHandler) this.sink).handleNodeText(baseXmlParser, string);
        }
    }

    @Override
    public final void onElementText(CancelableParser xmlParserCancelable, String string) {
        switch (this.state) {
            default:
                return;
            case 1:
            case 2:
                ((XmlNodeHandler) this.sink).handleElementText(xmlParserCancelable, string);
        }
    }

    @Override
    public final void onNodeEnd(BaseXmlParser baseXmlParser) {
        switch (this.state) {
            default:
                return;
            case 1:
            case 2:
                ((XmlNodeHandler) this.sink).handleNodeEnd(baseXmlParser);
        }
    }

    @Override
    public final void onElementClosed(CancelableParser xmlParserCancelable) {
        // Closes the remaining open body tags so the sink receives balanced output. bodyStack is
        // empty whenever the state is 0 or 3, because it is cleared when loading in state 0 and
        // emptied before state 3 is set. This keeps the loop finite in those states.
        if (this.state != 1 || this.endLocation == null) {
            while (true) {
                otXmlElement xmlElement1 = (otXmlElement) this.bodyStack.peek();
                if (xmlElement1 == null) {
                    return;
                }

                this.handleOpenTag(xmlParserCancelable, xmlElement1);
            }
        } else {
            // The range continues past this block: load the following one
            otLibrary library = otLibrary.getInstance();
            // Finds the block that follows the current blockId using offset 1. If no such block
            // exists, nothing more is parsed.
            DatabaseRecord blockRecord = library.getDocumentInfo(this.startLocation.productId).getDocumentIndex().getBlock(this.blockId).findBlockAtOffset(1L);
            if (blockRecord != null) {
                // Word offset 0 makes the next block start from its beginning. The state stays 1,
                // so loadLocation keeps bodyStack.
                otEPubWordLocation location = otEPubWordLocation.create(this.startLocation.productId, blockRecord.GetObjectId(), 0L);
                this.loadLocation(location);
            }

        }
    }

    @Override
    public final void onNodeStart(BaseXmlParser baseXmlParser) {
        switch (this.state) {
            case 1:
            case 2:
                ((XmlNodeHandler) this.sink).handleNodeStart(baseXmlParser);
        }

    }

    @Override
    public final void onDocumentEnd() {
    }

    @Override
    public final void ParserError(String msg) {
        // The product id is -1 when there is no start location, and blockId is -1 if no
        // data-block_id has been seen.
        ReadingLocation baseLocation = this.startLocation;
        long docId = baseLocation == null ? -1L : baseLocation.productId;
        otLogger.Instance().LogError(String.format("otContentVerseRange: parser error in product %1$d block %2$d: '%3$s'", docId, this.blockId, msg));
    }
}
