package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * Callbacks for parse events. Some receive a cancelable parser, the rest a base parser.
 */
public interface XmlNodeHandler extends Listener
{
	public void onComment(final CancelableParser parser, final String string);
	
	public void onCdata(final BaseXmlParser parser, final String string);

	public void onTextContent(final BaseXmlParser parser, final String text);

	public void onElementEnd(final CancelableParser parser, final otXmlElement element);
	
	public void onElementStart(final CancelableParser parser, final otXmlElement element);
	
	public void onDocumentStart(final BaseXmlParser parser);
	
	public void onDocumentEnd(final BaseXmlParser parser);
}
