/*
 * Rebuilds a span of a book's XML as markup text. Each static helper looks the book up by the
 * begin location's product id, creates a parser for it, and lets a range handler drive that parser
 * with this builder as the sink. The builder appends start tags, text and end tags to one buffer
 * and ignores node start and end events. The buffer's text is returned after the handler's call
 * returns.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public class RangeTextBuilder extends BaseRecord implements XmlNodeHandler
{
    public final MutableText buffer = new MutableText();

    public static String extractWordRange(otEPubWordLocation beginLocation, otEPubWordLocation endLocation)
    {
        otLibrary library = otLibrary.getInstance();

        Book document = library.getDocumentInfo(beginLocation.productId);
        // A product id unknown to the library yields null rather than an empty string.
        if (document == null) {
            return null;
        }

        BaseXmlParser parser = BaseXmlParser.create(document);
        ContentWordRangeHandler delegate = new ContentWordRangeHandler(beginLocation, endLocation);
        RangeTextBuilder builder = new RangeTextBuilder();

        delegate.start(parser, builder);
        return builder.buffer.buffer.toString();
    }

    public static String extractVerseRange(otVerseLocation beginLocation, otVerseLocation endLocation)
    {
        otLibrary library = otLibrary.getInstance();

        Book document = library.getDocumentInfo(beginLocation.productId);
        if (document == null) {
            return null;
        }

        BaseXmlParser parser = BaseXmlParser.create(document);
        // Same flow as extractWordRange, but the range is given by verse locations and the handler
        // is started with beginBlock.
        VerseRangeParser delegate = new VerseRangeParser(beginLocation, endLocation);
        RangeTextBuilder builder = new RangeTextBuilder();

        delegate.beginBlock(parser, builder);
        return builder.buffer.buffer.toString();
    }

    @Override
    public final void handleElementText(CancelableParser parser, String text)
    {
        this.buffer.appendString(text);
    }

    @Override
    public final void handleNodeStart(BaseXmlParser parser)
    {
        // no-op
    }

    @Override
    public final void handleEndElement(CancelableParser parser, otXmlElement element)
    {
        // Tags are written back through the element itself, so the buffer holds markup rather than
        // plain text.
        element.AppendEndTagString(this.buffer);
    }

    @Override
    public final void handleNodeName(BaseXmlParser parser, String text)
    {
        this.buffer.appendString(text);
    }

    @Override
    public final void handleNodeEnd(BaseXmlParser parser)
    {
        // no-op
    }

    @Override
    public final void handleStartElement(CancelableParser parser, otXmlElement element)
    {
        element.AppendStartTagString(this.buffer);
    }

    @Override
    public final void handleNodeText(BaseXmlParser parser, String text)
    {
        this.buffer.appendString(text);
    }
}
