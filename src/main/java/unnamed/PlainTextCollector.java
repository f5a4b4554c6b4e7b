/*
 * Gathers the text of parse events into one buffer. Element text, node names and node text are
 * appended in the order they arrive, while the start and end callbacks add nothing.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * Keeps the text content of the parse events it gets, without markup.
 */
public final class PlainTextCollector extends ComparableObject implements XmlNodeHandler {
    /**
     * Nothing in this class clears the buffer, so a reused instance keeps adding to earlier text.
     */
    public final StringBuilder text = new StringBuilder();

    public final String getText() {
        return this.text.toString();
    }

    @Override
    public void handleElementText(CancelableParser parser, String string) {
        this.text.append(string);
    }

    @Override
    public void handleNodeName(BaseXmlParser parser, String string) {
        // Names go into the same buffer with no separator, so they run straight into the text
        // beside them.
        this.text.append(string);
    }

    @Override
    public void handleNodeText(BaseXmlParser parser, String text) {
        this.text.append(text);
    }

    @Override
    public void handleEndElement(CancelableParser parser, otXmlElement element) {
    }

    @Override
    public void handleStartElement(CancelableParser parser, otXmlElement element) {
    }

    @Override
    public void handleNodeStart(BaseXmlParser parser) {
    }

    @Override
    public void handleNodeEnd(BaseXmlParser parser) {
    }
}
