/*
 * Single listener contract covering two parser styles: node-level callbacks from a BaseXmlParser
 * and element-level callbacks from a CancelableParser, plus document-end and error notifications;
 * an implementer must supply every method.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

@SuppressWarnings("UnusedDeclaration")
public interface XmlParserListener extends Listener
{
    public void onDocumentEnd();

    void onNodeStart(BaseXmlParser sender);

    void onNodeName(BaseXmlParser sender, String nodeName);

    void onNodeText(BaseXmlParser sender, String text);

    void onNodeEnd(BaseXmlParser sender);

    void ParserError(String error);

    public void onElementText(CancelableParser sender, String text);

    public void onEndElement(CancelableParser sender, otXmlElement element);

    public void onStartElement(CancelableParser sender, otXmlElement elm);

    void onElementClosed(CancelableParser sender);
}
