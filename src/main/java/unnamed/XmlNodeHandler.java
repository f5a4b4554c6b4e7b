package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * Callbacks for parse events, as a parser listener hands them on: runs of whitespace and of
 * punctuation, each word between a node end and a node start, and element starts and ends. Some
 * receive a cancelable parser, the rest a base parser.
 */
public interface XmlNodeHandler extends Listener
{
	public void handleElementText(final CancelableParser parser, final String string);
	
	public void handleNodeName(final BaseXmlParser parser, final String string);

	public void handleNodeText(final BaseXmlParser parser, final String text);

	public void handleEndElement(final CancelableParser parser, final otXmlElement element);
	
	public void handleStartElement(final CancelableParser parser, final otXmlElement element);
	
	public void handleNodeStart(final BaseXmlParser parser);
	
	public void handleNodeEnd(final BaseXmlParser parser);
}
