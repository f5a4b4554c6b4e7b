/*
 * Callbacks for document start and end, start and end tags as otXmlElement, and text, CDATA and
 * comment content, each passed with the reporting otCoreSaxReader, plus parser error messages.
 */
package core.otFoundation.xml.sax2;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

import unnamed.Listener;

public interface ISaxReaderDelegate  extends Listener {
	 void DidStartDocument(otCoreSaxReader r);
     void DidFindCData(otCoreSaxReader r, String text);
     void DidFindComment(otCoreSaxReader r, String text);
     void DidFindText(otCoreSaxReader r, String text);
     void DidEndDocument(otCoreSaxReader r);
     void DidStartTag(otCoreSaxReader r, otXmlElement el);
     void DidEndTag(otCoreSaxReader r, otXmlElement el);

     void ParserError(String error);
     
}
