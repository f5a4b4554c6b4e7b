/*
 * Extracts a short plain-text excerpt from an EPUB document, starting at a word location.
 * fromLocation works out an end location 25 words further on, possibly in a later block, then
 * starts a ContentWordRangeHandler over the document's parser with a TextExtractor as the node
 * handler. The handler appends text runs that lie outside elements whose class matches footnote,
 * vnum or drop-cap, and it cancels the parse after 15 nodes have contributed text. buildText
 * returns the collected text with zero-width characters removed and whitespace collapsed.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class TextExtractor extends ComparableObject implements XmlNodeHandler {
    /**
     * Set when the current node appended text; handleNodeEnd uses it to count that node against
     * maxBlocks.
     */
    public boolean textAppended;
    /**
     * Remaining number of text-bearing nodes; text is only appended while this is positive.
     */
    public int maxBlocks;
    public RegexMatcher skipClassPattern;
    public int wordCount;
    public int hiddenDepth;
    public MutableText textBuilder;

    public final OtString buildText() {
        MutableText textBuilderLocal = this.textBuilder;
        // Trims first, then removes zero-width space, non-joiner and joiner characters and
        // collapses each whitespace run to one space, so "a \n b" becomes "a b".
        textBuilderLocal.trimWhitespace();

        String text = textBuilderLocal.buffer.toString();

        String replaced = text == null ? text : text.replaceAll(
                "[\\u200B\\u200C\\u200D]", "");

        textBuilderLocal.replaceWith(replaced != null ? replaced
                .replaceAll("\\s+", " ") : replaced);

        OtString text2 = new OtString(textBuilderLocal);

        return text2;
    }

    @Override
    public final void handleStartElement(CancelableParser parserLocal, otXmlElement element) {
        String className = element.GetAttr("class");
        if (className != null) {
            // hiddenDepth counts open skipped elements; handleEndElement must decrement for the same
            // class test or text stays hidden for the rest of the parse.
            if (this.skipClassPattern.pattern.matcher(className).find()) {
                this.hiddenDepth++;
            }
        }
    }

    @Override
    public final void handleNodeStart(BaseXmlParser parser) {
        // The leading space keeps the text of adjacent nodes from running together; buildText
        // later collapses doubled spaces.
        textBuilder.appendString(" ");
        this.textAppended = false;
    }

    @Override
    public final void handleElementText(CancelableParser parserLocal, String rawText) {
        String textLocal = rawText;

        if (textLocal != null) {
            String replaced = textLocal.replaceAll(
                    "[\\u200B\\u200C\\u200D]", "");
            textLocal = replaced.replaceAll("\\s+", " ");
        }

        OtString textLocalOtString = null;

        // An empty result is treated as no text.
        if (textLocal != null && textLocal.length() > 0) {
            textLocalOtString = new OtString(textLocal);
        }

        if (this.hiddenDepth == 0) {
            // Text is kept only outside skipped elements, while blocks remain, and when it is not
            // blank.
            if (this.maxBlocks > 0 && textLocalOtString != null && !StringUtil.isBlank(textLocalOtString)) {
                textBuilder.appendString(textLocal);
                this.textAppended = true;
                return;
            }
        }

        if (textLocalOtString != null && StringUtil.isBlank(textLocalOtString)) {
            this.wordCount++;
        }
    }

    @Override
    public final void handleNodeEnd(BaseXmlParser parser) {
        // Only nodes that appended text are counted: with maxBlocks at 15, the fifteenth such node
        // cancels the parse.
        if (this.textAppended && --this.maxBlocks <= 0) {
            parser.CancelParsing();
        }
    }

    @Override
    public final void handleNodeName(BaseXmlParser parser, String name) {
        // No separator is added inside a skipped element or for a null name.
        if (this.hiddenDepth != 0) {
            return;
        }

        if (name == null) {
            return;
        }

        this.textBuilder.appendString(" ");
    }

    @Override
    public final void handleNodeText(BaseXmlParser parser, String name) {
    }

    @Override
    public final void handleEndElement(CancelableParser parserLocal, otXmlElement element) {
        String className = element.GetAttr("class");
        if (className != null) {
            // Uses the same class test as handleStartElement, so each counted start is balanced by
            // one decrement.
            if (this.skipClassPattern.pattern.matcher(className).find()) {
                this.hiddenDepth--;
            }
        }
    }

    /**
     * Throws otException when the library has no document for docId.
     */
    public static TextExtractor fromLocation(long docId, otEPubWordLocation startLoc) {
        long startOffset = startLoc.offset;

        otEPubWordLocation endLoc = otEPubWordLocation.copy(startLoc);

        otLibrary library = otLibrary.getInstance();

        Book docInfo = library.getDocumentInfo(docId);
        if (docInfo == null) {
            throw new otException("Missing book!");
        }

        BlockRepository blockRepository = docInfo.getDocumentIndex();

        // Example: starting at offset 20 in a 30-word block, 10 words are used there, leaving 15.
        // If the next block has a word_count of 100, it holds the end, at offset 16 under the next
        // object id.
        long remainingWords = 25L;
        long startWordCount = startOffset;
        int chapterIndex = 0;

        // Move the end location 25 words past the start, crossing into following blocks as needed
        while (remainingWords > 0) {
            long id = startLoc.getObjectId();
            DatabaseRecord docInfo2 = blockRepository.getBlock(id + chapterIndex);
            // If the blocks run out first, endLoc stays a copy of the start location.
            if (docInfo2 == null) {
                break;
            }

            long chapterWordCount = docInfo2.GetInt64("word_count");

            if ((startWordCount + remainingWords) <= chapterWordCount) {
                long endWordCount = startWordCount + remainingWords;

                otEPubWordLocation tempLoc = otEPubWordLocation.copy(startLoc);

                long newChapterObjectId = startLoc.getObjectId() + chapterIndex;

                // The stored offset is one past the sum, so 20 + 25 words within one block ends at
                // offset 46.
                endWordCount++;

                // The hash is cleared only when the end falls in a later block than the start.
                if (tempLoc.objectId != newChapterObjectId) {
                    tempLoc.objectId = newChapterObjectId;
                    tempLoc.hash = null;
                }

                tempLoc.offset = endWordCount;

                // These fields are cleared so that none of the start location's values carry over
                // to the end location.
                tempLoc.epubLocation = null;
                tempLoc.verseLocation = null;
                tempLoc.item = null;

                endLoc.setWordLocation(tempLoc);

                remainingWords = 0;
            } else {
                chapterWordCount = docInfo2.GetInt64("word_count");
                chapterWordCount -= startWordCount;

                remainingWords -= chapterWordCount;

                startWordCount = 0;
                chapterIndex++;
            }
        }

        BaseXmlParser baseParser = BaseXmlParser.create(docInfo);
        ContentWordRangeHandler handler = new ContentWordRangeHandler(startLoc, endLoc);

        TextExtractor textExtractor = new TextExtractor();
        textExtractor.textAppended = false;
        textExtractor.maxBlocks = 15;
        textExtractor.wordCount = 0;
        textExtractor.hiddenDepth = 0;
        // The \b word boundaries match class lists such as "note footnote" but not "footnotes".
        textExtractor.skipClassPattern = new RegexMatcher("\\b(?:footnote|vnum|drop-cap)\\b");
        textExtractor.textBuilder = new MutableText();

        handler.start(baseParser, textExtractor);

        return textExtractor;
    }
}
