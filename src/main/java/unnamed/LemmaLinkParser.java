/*
 * Collects lemmas from anchor elements during XML parsing. For each "a" element whose data-parse
 * attribute looks like a JSON array, it parses the attribute, takes the first object and appends
 * its "lemma" string to lemmaSink. Every other callback does nothing. lemmaSink must be set before
 * parsing starts.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class LemmaLinkParser extends ComparableObject implements XmlNodeHandler {
    public ElementList lemmaSink;

    @Override
    public final void handleNodeName(BaseXmlParser parser, String text) {
    }

    @Override
    public final void handleNodeStart(BaseXmlParser parser) {
    }

    @Override
    public final void handleNodeEnd(BaseXmlParser parser) {
    }

    @Override
    public final void handleStartElement(CancelableParser context, otXmlElement element) {
        otXmlElement elem = element;
        if (elem != null) {
            String name = "a";
            boolean isA = elem.IsTagNamed(name);
            if (isA) {
                name = "data-parse";
                String attr = elem.GetAttr(name);
                // For example, data-parse='[{"lemma":"x"}]' passes the bracket checks and adds
                // "x"; a value like "{...}" or "[1" is skipped before any JSON parsing.
                if (attr != null && attr.length() > 0) {
                    char c = attr.charAt(0);
                    if (c != '[') {
                        return;
                    }
                    int len = attr.length();
                    int last = len - 1;
                    c = attr.charAt(last);
                    if (c != ']') {
                        return;
                    }
                    Object parsed = JsonParser.parse(attr);
                    JsonArrayList list = ComparableObject.asType(parsed, JsonArrayList.class);
                    long index = 0;
                    JsonObjectWrapper dict = list.getObjectAt(index);
                    // Only the first array element is consulted; when it is not an object, nothing
                    // is added.
                    if (dict != null) {
                        name = "lemma";
                        String lemo = dict.getString(name);
                        OtString lemmoText = new OtString(lemo);
                        lemmaSink.add(lemmoText);
                    }
                }
            }
        }
    }

    @Override
    public final void handleElementText(CancelableParser context, String text) {
    }

    @Override
    public final void handleEndElement(CancelableParser context, otXmlElement element) {
    }

    @Override
    public final void handleNodeText(BaseXmlParser parser, String text) {
    }
}
