/*
 * Finds the page-list and table-of-contents nav elements in an EPUB navigation document and turns
 * a page list into link entries. Both finders search depth-first in document order and return the
 * first nav element whose epub:type matches, ignoring case, or null. parsePageList reads the li
 * children of a list and takes each entry's label and href from its a or span children. It
 * recurses into nested ol lists to build child entries.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public final class NavParser extends TableOfContentsNode {
    public static otXmlElement findPageListNav(otXmlElement element) {
        otXmlElement found;
        if (element.IsTagNamed("nav")) {
            String type = element.GetAttr("epub:type");
            // The reference comparison is only a shortcut before the case-insensitive check, so
            // "Page-List" also matches.
            if (type != null && ("page-list" == type || StringUtils.equalsIgnoreCase("page-list", type))) {
                return element;
            }
        }
        Iterator it = element.GetChildren().iterator();
        while (it.hasNext()) {
            // A null from asType skips the child, so only element children are searched.
            otXmlElement child = ComparableObject.asType((otXmlNode) it.next(), otXmlElement.class);
            if (child != null && (found = findPageListNav(child)) != null) {
                return found;
            }
        }
        return null;
    }

    public static otXmlElement findTocNav(otXmlElement element) {
        if (element.GetName() == "nav" || StringUtils.equalsIgnoreCase(element.GetName(), "nav")) {
            String type = element.GetAttr("epub:type");
            if (type != null && (type == "toc" || StringUtils.equalsIgnoreCase(type, "toc"))) {
                return element;
            }
        }
        IndexedSequence children = element.GetChildren();
        for (int i = 0; i < children.Length(); i++) {
            otXmlElement child = ComparableObject.asType(children.get(i), otXmlElement.class);
            if (child != null) {
                otXmlElement found = findTocNav(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns null rather than an empty array when the list has no li children.
     */
    public static ObjectArray parsePageList(otXmlElement listElement, long productId, String directoryName) {
        ObjectList2 objectList2 = new ObjectList2(ReferenceItem.class);
        IndexedSequence children = listElement.GetChildren();
        for (int i = 0; i < children.Length(); i++) {
            otXmlElement item = ComparableObject.asType(children.get(i), otXmlElement.class);
            String href = null;
            ReferenceItem referenceItem = null;
            // Children other than li are ignored. An li with no children still adds an entry, and
            // that entry is null.
            if (item != null && (item.GetName() == "li" || StringUtils.equalsIgnoreCase(item.GetName(), "li"))) {
                IndexedSequence itemChildren = item.GetChildren();
                if (itemChildren.Length() > 0) {
                    String label = null;
                    ObjectArray objectArray = null;
                    // When an li holds several a or span children, the last of them sets the
                    // label. href keeps the value from the last a, and stays null if there is no
                    // a.
                    for (int k = 0; k < itemChildren.Length(); k++) {
                        otXmlElement child = ComparableObject.asType(itemChildren.get(k), otXmlElement.class);
                        if (child != null) {
                            if (child.GetName() == "ol" || StringUtils.equalsIgnoreCase(child.GetName(), "ol")) {
                                objectArray = parsePageList(child, productId, directoryName);
                            } else if (child.GetName() == "a" || StringUtils.equalsIgnoreCase(child.GetName(), "a") || child.GetName() == "span" || StringUtils.equalsIgnoreCase(child.GetName(), "span")) {
                                String text = child.GetText();
                                OtString otString = new OtString(text);
                                // Fall back to the title attribute when the element has no usable text
                                if (otString.value.length() == 0 || StringUtil.isBlank(otString)) {
                                    String title = child.GetAttr("title");
                                    otString = new OtString(title);
                                }
                                if (child.GetName() == "a" || StringUtils.equalsIgnoreCase(child.GetName(), "a")) {
                                    href = child.GetAttr("href");
                                    // Example: directory OEBPS and href page5.xhtml#p5 give
                                    // OEBPS/page5.xhtml#p5. With a null directory the href is kept
                                    // as written.
                                    if (directoryName != null) {
                                        href = String.format("%1$s/%2$s", directoryName, href);
                                    }
                                }
                                label = otString.value;
                            }
                        }
                    }
                    // The nested list result becomes the entry's children. It is null when the li
                    // has no ol child or that ol had no li.
                    referenceItem = new DocumentItemLink(productId, label, href, objectArray);
                }
                objectList2.addItem(referenceItem);
            }
        }
        ObjectArray entries = objectList2.toTypedList();
        if (entries.length > 0) {
            return entries;
        }
        return null;
    }

    public NavParser(ObjectArray objectArray, Book tocContext, ObjectList2 objectList2) {
        super(objectArray, tocContext, objectList2);
    }
}
