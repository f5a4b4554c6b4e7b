/*
 * Parses a book file with the core SAX reader and forwards its events to a ContentTagRangeHandler.
 * parse stores the handler, prepends an XML declaration and the reader's XHtmlEntityDTD to the
 * stream, runs the reader, and clears reader and handler once parsing returns; the callbacks use
 * the handler, so they work only during parse. CDATA, comments and document start are ignored.
 */
package unnamed;

import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

public class XmlBookParser extends BaseRecord implements ISaxReaderDelegate, CancelableParser
{
    public otCoreSaxReader reader = null;
    public ContentTagRangeHandler handler = null;

    public final void parse(String bookPath, ContentTagRangeHandler handler)
    {
        this.handler = handler;

        String initial =
                OtString.joinVarargs(
                        "\n",
                        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                        otCoreSaxReader.XHtmlEntityDTD);

        MutableText contents = new MutableText(initial);
        ManifestInputReader manifestReader = new ManifestInputReader(bookPath);

        try {

            // The prefix is read before the file's own content, so the reader sees the declaration
            // and entity definitions first.
            PrefixedStreamReader prefixedReader = new PrefixedStreamReader(manifestReader, contents.buffer.toString());
            try {

                this.reader = new otCoreSaxReader();
                this.reader.StartParsing(prefixedReader, this);
                this.reader = null;
                this.handler = null;

            } finally {

                // Readers are disposed inner first, each in its own finally.
                prefixedReader.Dispose();
            }

        } finally {

            manifestReader.Dispose();
        }

    }

    @Override
    public final void CancelParsing() {
        // Cancelling is forwarded only while a parse is running, since reader is set just for that
        // span.
        if (this.reader != null) {
            this.reader.CancelParsing();
        }
    }

    @Override
    public final void DidEndDocument(otCoreSaxReader reader)
    {
        // The end of the document reaches the handler as onElementClosed.
        this.handler.onElementClosed(this);
    }

    @Override
    public final void DidEndTag(otCoreSaxReader reader, otXmlElement elem)
    {
        this.handler.onEndElement(this, elem);
    }

    @Override
    public final void DidFindCData(otCoreSaxReader reader, String text)
    {
        // no-op
    }

    @Override
    public final void DidFindComment(otCoreSaxReader reader, String comment)
    {
        // no-op
    }

    @Override
    public final void DidFindText(otCoreSaxReader reader, String text)
    {
        this.handler.onElementText(this, text);
    }

    @Override
    public final void DidStartDocument(otCoreSaxReader reader)
    {
        // no-op
    }

    @Override
    public final void DidStartTag(otCoreSaxReader reader, otXmlElement elem)
    {
        this.handler.onStartElement(this, elem);
    }

    @Override
    public final void ParserError(String errorMsg)
    {
        this.handler.ParserError(errorMsg);
    }
}
