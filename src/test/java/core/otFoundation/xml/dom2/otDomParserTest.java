/*
 * Tests the core SAX reader and the DOM built on its events, with TestGraph installed once for the
 * class and removed after it. One test parses XHTML with the entity DTD prepended, so that named
 * entities resolve, and walks the resulting tree. Another feeds malformed XML and expects the
 * error flag. The third records each delegate callback to check the order of events and that each
 * end tag hands back the element of its start tag.
 */
package core.otFoundation.xml.dom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.otFoundation.application.android.TestGraph;
import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.otCoreSaxReader;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BooleanJsonValue;
import unnamed.ManifestInputReader;

/** The XML reader (SAX events) and the DOM built from them. */
public class otDomParserTest
{
    /**
     * The XML declaration plus the reader's XHTML entity DTD, prepended so that named entities
     * such as &nbsp; are declared.
     */
    private static final String XHTML_PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + otCoreSaxReader.XHtmlEntityDTD;

    @BeforeClass
    public static void platform() throws Exception
    {
        TestGraph.install();
    }

    @AfterClass
    public static void noPlatform()
    {
        TestGraph.remove();
    }

    @Test
    public void buildsTheTreeWithAttributesTextAndNamedEntities()
    {
        // The first paragraph mixes a named entity, an escaped ampersand and a comment; the second
        // holds CDATA.
        otDomTree tree = otDomParser.CreateDOMFromString(XHTML_PROLOG
                + "<html><body><p id=\"v1\" data-verse=\"43.3.16\">For God&nbsp;so loved &amp; gave<!-- note --></p><p><![CDATA[a<b]]></p></body></html>");
        assertNotNull(tree);
        otXmlElement body = tree.GetBodyElement();
        assertEquals("body", body.GetName());
        assertEquals(2, body.GetChildrenCount());
        otXmlElement first = otXmlElement.GetFirstChildWithName(body, "p");
        assertEquals("v1", first.GetAttr("id"));
        assertEquals("43.3.16", first.GetAttr("data-verse"));
        // &nbsp; becomes U+00A0, &amp; becomes &, and the comment adds nothing to the text.
        assertEquals("For God\u00a0so loved & gave", first.GetText());
        // CDATA content comes back verbatim, including the < it protects.
        assertEquals("a<b", ((otXmlElement) body.GetChildren().get(1)).GetText());
    }

    @Test
    public void malformedXmlIsReportedAsAnError()
    {
        // The p tag is never closed. The parser reports this through didError, and the test passes
        // only if it does not throw. The reader is disposed in finally.
        BooleanJsonValue didError = new BooleanJsonValue(false);
        ManifestInputReader reader = new ManifestInputReader("<html><body><p>open</body></html>");
        try {
            otDomParser.CreateDOMFromStream(reader, 1, didError);
        } finally {
            reader.Dispose();
        }
        assertTrue(didError.value);
    }

    /** The reader hands the delegate the element of the start tag again at its end tag; comments are skipped. */
    @Test
    public void reportsEventsInDocumentOrder()
    {
        // started works as a stack: each start tag pushes its element, and each end tag pops one
        // that must be the same object.
        final List<String> events = new ArrayList<String>();
        final List<otXmlElement> started = new ArrayList<otXmlElement>();
        ISaxReaderDelegate delegate = new ISaxReaderDelegate() {
            public void DidStartDocument(otCoreSaxReader r) { events.add("start-doc"); }
            public void DidFindCData(otCoreSaxReader r, String text) { events.add("cdata:" + text); }
            public void DidFindComment(otCoreSaxReader r, String text) { events.add("comment:" + text); }
            public void DidFindText(otCoreSaxReader r, String text) { events.add("text:" + text); }
            public void DidEndDocument(otCoreSaxReader r) { events.add("end-doc"); }
            public void DidStartTag(otCoreSaxReader r, otXmlElement el) { started.add(el); events.add("<" + el.GetName()); }
            public void DidEndTag(otCoreSaxReader r, otXmlElement el) { assertSame(started.remove(started.size() - 1), el); events.add(el.GetName() + ">"); }
            public void ParserError(String error) { events.add("error"); }
        };
        ManifestInputReader reader = new ManifestInputReader("<a x=\"1\"><b>t</b><!--c--></a>");
        try {
            new otCoreSaxReader().StartParsing(reader, delegate);
        } finally {
            reader.Dispose();
        }
        // The delegate records comments, yet none appears, so the reader skipped the c comment;
        // attribute x produces no event of its own.
        assertEquals("[start-doc, <a, <b, text:t, b>, a>, end-doc]", events.toString());
        assertFalse(events.contains("error"));
    }
}
