package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * Keeps the text content of the parse events it gets, without markup.
 */
public final class PlainTextCollector implements XmlNodeHandler {
    public final StringBuilder text = new StringBuilder();

    public final String getText() {
        return this.text.toString();
    }

    @Override
    public void onComment(CancelableParser parser, String string) {
    }

    @Override
    public void onCdata(BaseXmlParser parser, String string) {
        this.text.append(string);
    }

    @Override
    public void onTextContent(BaseXmlParser parser, String text) {
        this.text.append(text);
    }

    @Override
    public void onElementEnd(CancelableParser parser, otXmlElement element) {
    }

    @Override
    public void onElementStart(CancelableParser parser, otXmlElement element) {
    }

    @Override
    public void onDocumentStart(BaseXmlParser parser) {
    }

    @Override
    public void onDocumentEnd(BaseXmlParser parser) {
    }
}
