package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

/**
 * Parses the character data of unprotected text, the counterpart of DrmTextParser: the text is
 * split into whitespace runs, punctuation runs and words (runs of letters, digits and combining
 * marks), and each goes to the listener as DrmTextParser reports it: whitespace to onNodeName,
 * punctuation to onNodeText, and a word as onNodeEnd, onElementText, onNodeStart.
 */
public final class WordSplittingHandler extends BaseXmlParser {
    public WordSplittingHandler(long productId, Book source) {
        super(productId, source);
    }

    @Override
    public final void DidEndTag(otCoreSaxReader reader, otXmlElement node) {
        ((XmlParserListener) this.delegate).onEndElement(this, node);
    }

    @Override
    public final void DidStartTag(otCoreSaxReader reader, otXmlElement node) {
        super.DidStartTag(reader, node);
        ((XmlParserListener) this.delegate).onStartElement(this, node);
    }

    @Override
    public final void DidFindText(otCoreSaxReader reader, String string) {
        XmlParserListener listener = (XmlParserListener) this.delegate;
        int length = string.length();
        int start = 0;
        while (start < length && !this.cancelled) {
            int kind = kindOf(string.charAt(start));
            int end = start + 1;
            while (end < length && kindOf(string.charAt(end)) == kind) {
                end++;
            }
            String run = string.substring(start, end);
            if (kind == 0) {
                listener.onNodeName(this, run);
            } else if (kind == 1) {
                listener.onNodeText(this, run);
            } else {
                listener.onNodeEnd(this);
                listener.onElementText(this, run);
                listener.onNodeStart(this);
            }
            start = end;
        }
    }

    /**
     * 0 whitespace, 1 punctuation and symbols, 2 word characters.
     */
    public static int kindOf(char c) {
        if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
            return 0;
        }
        if (Character.isLetterOrDigit(c)) {
            return 2;
        }
        int type = Character.getType(c);
        if (type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK || type == Character.SURROGATE) {
            return 2;
        }
        return 1;
    }
}
