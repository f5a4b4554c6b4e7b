/*
 * Builds an in-memory XML tree by acting as the delegate of otCoreSaxReader. Build starts the
 * reader on the stream. Each start tag attaches the element to the element on top of
 * mElementStack, or makes it the tree root when the stack is empty, and then pushes it. Text,
 * CDATA and comment events become children of the top element. When the root's end tag empties the
 * stack, parsing is cancelled. Parser errors only set a flag and log. The static CreateDOM helpers
 * wrap this flow and report errors through an optional out flag.
 */
package core.otFoundation.xml.dom2;

import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.nodes.otXmlCDataNode;
import core.otFoundation.xml.sax2.nodes.otXmlComment;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;
import core.otFoundation.xml.sax2.otCoreSaxReader;

import unnamed.BaseRecord;
import unnamed.BooleanJsonValue;
import unnamed.ManifestInputReader;
import unnamed.ObjectStack;
import unnamed.SeekableFile;

public class otDomParser extends BaseRecord implements ISaxReaderDelegate
{
    private SeekableFile mStream;
    private otDomTree mTree;
    /**
     * Holds the open elements, innermost on top; its size is 0 before the root starts and again
     * after the root closes.
     */
    private ObjectStack mElementStack;
    /**
     * Set by ParserError and cleared at the start of each Build; callers read it through
     * DidEncounterError afterwards.
     */
    private boolean mDidEncounterError;
    public otDomParser(SeekableFile stream) {
        mStream = stream;
        mElementStack = new ObjectStack();
        mTree = null;
    }

    public boolean DidEncounterError() { return mDidEncounterError; }

    public otDomTree Build() {
        return Build(0);
    }

    public otDomTree Build(int options) {
        mDidEncounterError = false;
        otCoreSaxReader parser = new otCoreSaxReader(options);
        parser.StartParsing(mStream, this);
        // mTree is set only by the first start tag, so it stays null when the stream has no
        // element.
        return mTree;
    }

    public static otDomTree CreateDOMFromStream(SeekableFile stream) {
        return CreateDOMFromStream(stream, 0, null);
    }

    public static otDomTree CreateDOMFromStream(SeekableFile stream, int options) {
        return CreateDOMFromStream(stream, options, null);
    }

    public static otDomTree CreateDOMFromStream(SeekableFile stream, int options, BooleanJsonValue didError) {
        // This check sits outside the try, so a closed stream throws to the caller instead of
        // being logged and returning null.
        if (!stream.IsOpen()) {
            throw new otException("Streams must be open to parse.");
        }

        otDomTree result = null;
        try {
            otDomParser parser = new otDomParser(stream);
            result = parser.Build(options);
            if (didError != null) {
                didError.value = parser.DidEncounterError();
            }
        }
        catch (otException x) {
            otLogger.Instance().LogException("XML parsing error.", x);
            if (didError != null) {
                didError.value = true;
            }
        }

        return result;
    }

    public static otDomTree CreateDOMFromString(String text) {
        otDomTree retVal = null;
        ManifestInputReader thisReader = new ManifestInputReader(text);
        try {
            // Options value 1 is passed to the reader here, while the stream overloads default to
            // 0.
            retVal = CreateDOMFromStream(thisReader, 1);
        }
        finally {
            // The reader is disposed even when parsing throws.
            thisReader.Dispose();
        }
        return retVal;
    }
    
    @Override
    public void DidEndDocument(otCoreSaxReader reader) { }

    @Override
    public void DidEndTag(otCoreSaxReader reader, otXmlElement element) {
        // top of the stack should be the element we just finished processing
        mElementStack.pop();
        if (mElementStack.size == 0) {
            /* we just finished processing the root element.  We can
                * stop parsing now.*/
            reader.CancelParsing();
        }
    }

    @Override
    public void DidFindCData(otCoreSaxReader reader, String cdata) {
        if (mElementStack.size == 0) {
            /* we found CDATA outside of the root element? no
                * biggie.*/
            return;
        }
        // The cast holds because only DidStartTag pushes, and it always pushes an otXmlElement.
        otXmlElement parent = (otXmlElement)mElementStack.peek();
        parent.AppendChild(new otXmlCDataNode(cdata));
    }

    @Override
    public void DidFindComment(otCoreSaxReader reader, String value) {
        if (mElementStack.size == 0) {
            /* we found a coment outside of the root element? no
                 * biggie.*/
            return;
        }
        otXmlElement parent = (otXmlElement)mElementStack.peek();
        parent.AppendChild (new otXmlComment(value));
    }

    @Override
    public void DidFindText(otCoreSaxReader reader, String value) {
        if (mElementStack.size == 0) {
            /* we found text outside of the root element? no
                 * biggie.*/
            return;
        }
        otXmlElement parent = (otXmlElement)mElementStack.peek();
        parent.AppendChild(new otXmlTextNode(value));
    }

    @Override
    public void DidStartDocument(otCoreSaxReader reader) { }

    @Override
    public void DidStartTag(otCoreSaxReader reader, otXmlElement element) {
        if (mElementStack.size == 0) {
            /* Root element!*/
            mTree = new otDomTree(element);
        }
        else {
            otXmlElement parent = (otXmlElement)mElementStack.peek();
            parent.AppendChild(element);
        }
        // It is pushed after being attached, so it is the parent for nested content until its
        // DidEndTag pops it.
        mElementStack.push(element);
    }

    @Override
    public void ParserError(String error) {
        // Only the flag and the log record the error; this delegate does not stop parsing.
        mDidEncounterError = true;
        otLogger.Instance().LogError(String.format("otDomParser: parser error: '%1$s'", error));
    }
}
