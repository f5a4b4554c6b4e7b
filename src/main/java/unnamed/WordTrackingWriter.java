/*
 * Rewriter that passes content through to its parent while counting character offsets in the text.
 * For each node it records the start offset and length within the current block. The records
 * collect in wordBuffer as "[start,length]," entries. They are written out as a script call tagged
 * with the block id when an element with a new data-block_id begins and when getOutput is called.
 * Offsets restart at 0 with each new block.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

public class WordTrackingWriter extends ProductImageRewriter {
    public long blockId;
    public int blockStartOffset;
    public int textOffset;
    public final MutableText wordBuffer;

    public WordTrackingWriter() {
        this.wordBuffer = new MutableText();
        this.blockId = -1;
        this.textOffset = 0;
        this.blockStartOffset = 0;
    }

    @Override
    public final void handleElementText(CancelableParser parser, String text) {
        // Element text, node text and node names all advance textOffset by their length; a null
        // string adds 0.
        this.textOffset += text != null ? text.length() : 0;
        super.handleElementText(parser, text);
    }

    @Override
    public final String getOutput() {
        flushWords();
        return super.getOutput();
    }

    public final void flushWords() {
        MutableText wordBuffer2 = this.wordBuffer;
        // An empty buffer writes nothing, so a second flush with no new nodes adds no script.
        if (wordBuffer2.buffer.length() > 0) {
            // Each entry ends with a comma, so the array keeps a trailing comma, for example
            // [[0,5],[6,3],].
            this.output.appendFormat("<script type=\"text/javascript\">BiblePlus.WordData.pushWords('%1$d', [%2$s]);</script>", new Object[]{Long.valueOf(this.blockId), wordBuffer2.buffer.toString()});
            wordBuffer2.Clear();
        }
    }

    @Override
    public final void handleNodeStart(BaseXmlParser parser) {
        // Records where the node starts; handleNodeEnd measures the node's length from this
        // offset.
        this.blockStartOffset = this.textOffset;
    }

    @Override
    public final void handleNodeText(BaseXmlParser parser, String text) {
        this.textOffset += text != null ? text.length() : 0;
        super.handleNodeText(parser, text);
    }

    /**
     * Example: a node that starts at offset 6 and whose text moves textOffset to 9 appends
     * "[6,3],".
     */
    @Override
    public final void handleNodeEnd(BaseXmlParser parser) {
        MutableText wordBuffer2 = this.wordBuffer;
        wordBuffer2.appendString("[");
        wordBuffer2.appendInt(this.blockStartOffset);
        wordBuffer2.appendString(",");
        wordBuffer2.appendInt(this.textOffset - this.blockStartOffset);
        wordBuffer2.appendString("],");
    }

    @Override
    public final void handleStartElement(CancelableParser parser, otXmlElement element) {
        // The parent handles the element first, and only then is the block id checked.
        super.handleStartElement(parser, element);
        String blockIdStr = element.GetAttr("data-block_id");
        if (blockIdStr != null) {
            // A non-positive id, or the same id again, keeps the current block. A new positive id
            // flushes the previous block's words and restarts the offsets at 0. Because blockId
            // starts at -1, the first block does not flush.
            long id = FormatUtils.parseLeadingLong(new OtString(blockIdStr).value);
            if (id > 0 && id != this.blockId) {
                if (this.blockId > 0) {
                    flushWords();
                }
                this.blockId = id;
                this.textOffset = 0;
                this.blockStartOffset = 0;
            }
        }
    }

    @Override
    public final void handleNodeName(BaseXmlParser parser, String text) {
        this.textOffset += text != null ? text.length() : 0;
        super.handleNodeName(parser, text);
    }
}
