/*
 * Forwards XML parser events to one XmlNodeHandler and stops the parse once every element it saw
 * start has ended. Each start element is pushed on pendingElements and each forwarded end element
 * pops one; text, name and node events pass straight through. When the parser reports the element
 * closed, each still-open element is handed to handleEndElement, innermost first, so the handler
 * gets an end for every start it received.
 */
package unnamed;

import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class ContentTagRangeHandler extends BaseRecord implements XmlParserListener {

    /**
     * Stored as BaseRecord but cast back to XmlNodeHandler for every event, which works because
     * the constructor only accepts an XmlNodeHandler.
     */
    public final BaseRecord target;
    public final ObjectStack pendingElements;

	public ContentTagRangeHandler(XmlNodeHandler noteRange) {
		super();
		this.target = (BaseRecord) noteRange;
		this.pendingElements = new ObjectStack();
	}

	@Override
    public final void onNodeText(BaseXmlParser parser, String text) {
        XmlNodeHandler handler = (XmlNodeHandler) this.target;
        handler.handleNodeText(parser, text);
    }

	@Override
    public final void ParserError(String str) {
        otLogger.Instance().LogError(String.format("otContentTagRange: parser error: '%1$s'", str));
    }

	@Override
    public final void onNodeStart(BaseXmlParser parser) {
        XmlNodeHandler handler = (XmlNodeHandler) this.target;
        handler.handleNodeStart(parser);
    }

	@Override
    public final void onStartElement(CancelableParser cancelableParser, otXmlElement xmlElement) {
        this.pendingElements.push(xmlElement);
        XmlNodeHandler handler = (XmlNodeHandler) this.target;
        handler.handleStartElement(cancelableParser, xmlElement);
    }

	@Override
    public final void onNodeName(BaseXmlParser parser, String str) {
        XmlNodeHandler handler = (XmlNodeHandler) this.target;
        handler.handleNodeName(parser, str);
    }

	@Override
    public final void onElementClosed(CancelableParser cancelableParser) {
        ObjectStack stack = this.pendingElements;
        while (stack.size > 0) {
            XmlNodeHandler handler = (XmlNodeHandler) this.target;
            handler.handleEndElement(cancelableParser, (otXmlElement) stack.pop());
        }
    }

	@Override
    public final void onDocumentEnd() {
    }

	@Override
    public final void onEndElement(CancelableParser cancelableParser, otXmlElement xmlElement) {
        ObjectStack stack = this.pendingElements;
        // An end element arriving with nothing pending lies outside the range and is not
        // forwarded. Example: start a, start b, end b leaves size 1; end a leaves 0 and cancels
        // parsing.
        if (stack.size > 0) {
            XmlNodeHandler handler = (XmlNodeHandler) this.target;
            handler.handleEndElement(cancelableParser, xmlElement);
            stack.pop();
            // The range ends once its outermost element is closed
            if (stack.size == 0) {
                cancelableParser.CancelParsing();
            }
        }
    }

	@Override
    public final void onElementText(CancelableParser cancelableParser, String str) {
        XmlNodeHandler handler = (XmlNodeHandler) this.target;
        handler.handleElementText(cancelableParser, str);
    }

	@Override
    public final void onNodeEnd(BaseXmlParser parser) {
        XmlNodeHandler handler = (XmlNodeHandler) this.target;
        handler.handleNodeEnd(parser);
    }

}
