/*
 * Serializes an XML element tree to a stream and records, on a parallel otPubDomNode tree, where
 * each element starts. WriteToFile stores the book's product id and the file index in fields that
 * the recursive _writeToFile reads for every element, so each call overwrites them. The returned
 * tree carries the locations that otPubDictionaryBuilder reads afterwards.
 */
package core.otEPubBuilder.builder.workers;

import core.otBook.location.otEPubLocation;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.xml.sax2.nodes.otXmlCDataNode;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import unnamed.AbstractFile;
import unnamed.WritableStream;
import unnamed.Book;
import unnamed.ObjectList;
import unnamed.ComparableObject;
import unnamed.ByteStore2;
import unnamed.OtString;
import unnamed.StringUtil;

public class otPubDomWriter extends ComparableObject {

	private long mProductId;
	private long mFileIndex;
	public otPubDomWriter() {
		
				
		mProductId = 0;
		mFileIndex = 0;
	}

	private static Integer writeText(WritableStream stream, String text) {
		
		ByteStore2 bytes = new ByteStore2(text);
		return stream.Write(bytes.bytes, bytes.length);
	}

	public otPubDomNode WriteToFile(otXmlElement domDoc, Book book, AbstractFile file, long fileIndex) {

		mProductId = book.GetProductId();
		mFileIndex = fileIndex;
		otPubDomNode outputDomDoc = new otPubDomNode(domDoc);
		_writeToFile(outputDomDoc, file);
		return outputDomDoc;
	}

	/**
	 * An element's position comes from stream.Tell() before its start tag is written. Writing to
	 * an empty file, the root gets offset 0, and its first child element's offset equals the byte
	 * count of the root's start tag. Text is XML-escaped, CDATA is written unescaped inside its
	 * markers, and any other node type writes nothing.
	 */
	public void _writeToFile(otPubDomNode node, WritableStream stream) {
		
		otXmlNode domNode = node.GetNode();
		otXmlTextNode textNode = asType(domNode, otXmlTextNode.class);
		if (textNode != null) {
			String tmp = StringUtil.escapeXmlText(new OtString(textNode.GetText()).value);
			writeText(stream, new OtString(tmp).value);
			return;
		}
		otXmlElement elem = asType(domNode, otXmlElement.class);
		if (elem != null) {
			long pos = stream.Tell();
			otEPubLocation loc = new otEPubLocation(mProductId, mFileIndex, pos);
			node.SetLocation(loc);
			writeText(stream, elem.GetStartTagString());
			ObjectList children = node.GetChildren();
			int len = children.items.size();
			for (int i = 0; i < len; i++)
				_writeToFile((otPubDomNode)(children.getItem(i)), stream);
			writeText(stream, elem.GetEndTagString());
			return;
		}
		otXmlCDataNode cdataNode = asType(domNode, otXmlCDataNode.class);
		if (cdataNode != null)
			writeText(stream, String.format("<![CDATA[%1$s]]>", cdataNode.GetText()));
	}
	
}
