package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public final class NavParser extends TableOfContentsNode {
    /**
     * Depth-first search for a nav element whose epub:type is page-list, compared
     * case-insensitively; the first match in document order wins, and null means none was found.
     */
    public static otXmlElement findPageListNav(otXmlElement otxmlelement) {
        otXmlElement otxmlelement2;
        if (otxmlelement.IsTagNamed("nav")) {
            String GetAttr = otxmlelement.GetAttr("epub:type");
            if (GetAttr != null && ("page-list" == GetAttr || StringUtils.equalsIgnoreCase("page-list", GetAttr))) {
                return otxmlelement;
            }
        }
        Iterator it = otxmlelement.GetChildren().iterator();
        while (it.hasNext()) {
            otXmlElement otxmlelement3 = ComparableObject.asType((otXmlNode) it.next(), otXmlElement.class);
            if (otxmlelement3 != null && (otxmlelement2 = findPageListNav(otxmlelement3)) != null) {
                return otxmlelement2;
            }
        }
        return null;
    }

    /**
     * Same search for the toc nav; the tag name is matched case-insensitively here too.
     */
    public static otXmlElement findTocNav(otXmlElement otxmlelement) {
        if (otxmlelement.GetName() == "nav" || StringUtils.equalsIgnoreCase(otxmlelement.GetName(), "nav")) {
            String GetAttr = otxmlelement.GetAttr("epub:type");
            if (GetAttr != null && (GetAttr == "toc" || StringUtils.equalsIgnoreCase(GetAttr, "toc"))) {
                return otxmlelement;
            }
        }
        IndexedSequence GetChildren = otxmlelement.GetChildren();
        for (int i = 0; i < GetChildren.Length(); i++) {
            otXmlElement otxmlelement2 = ComparableObject.asType(GetChildren.get(i), otXmlElement.class);
            if (otxmlelement2 != null) {
                otXmlElement findTocNav = findTocNav(otxmlelement2);
                if (findTocNav != null) {
                    return findTocNav;
                }
            }
        }
        return null;
    }

    /**
     * Turns li children into entries, with nested ol lists parsed recursively as child entries. An
     * li without children adds a null entry. An empty result gives null rather than an empty
     * array.
     */
    public static ObjectArray parsePageList(otXmlElement otxmlelement, long j, String str) {
        ObjectList2 objectList2 = new ObjectList2(ReferenceItem.class);
        IndexedSequence GetChildren = otxmlelement.GetChildren();
        for (int i = 0; i < GetChildren.Length(); i++) {
            otXmlElement otxmlelement2 = ComparableObject.asType(GetChildren.get(i), otXmlElement.class);
            String str2 = null;
            ReferenceItem referenceItem = null;
            if (otxmlelement2 != null && (otxmlelement2.GetName() == "li" || StringUtils.equalsIgnoreCase(otxmlelement2.GetName(), "li"))) {
                IndexedSequence GetChildren2 = otxmlelement2.GetChildren();
                if (GetChildren2.Length() > 0) {
                    String str3 = null;
                    ObjectArray objectArray = null;
                    // When an li has several a or span children, the last one decides the label,
                    // and an href is kept from the last a.
                    for (int i2 = 0; i2 < GetChildren2.Length(); i2++) {
                        otXmlElement otxmlelement3 = ComparableObject.asType(GetChildren2.get(i2), otXmlElement.class);
                        if (otxmlelement3 != null) {
                            if (otxmlelement3.GetName() == "ol" || StringUtils.equalsIgnoreCase(otxmlelement3.GetName(), "ol")) {
                                objectArray = parsePageList(otxmlelement3, j, str);
                            } else if (otxmlelement3.GetName() == "a" || StringUtils.equalsIgnoreCase(otxmlelement3.GetName(), "a") || otxmlelement3.GetName() == "span" || StringUtils.equalsIgnoreCase(otxmlelement3.GetName(), "span")) {
                                String GetText = otxmlelement3.GetText();
                                OtString otString = new OtString(GetText);
                                // Fall back to the title attribute when the element has no usable text
                                if (otString.value.length() == 0 || StringUtil.isBlank(otString)) {
                                    String GetAttr = otxmlelement3.GetAttr("title");
                                    otString = new OtString(GetAttr);
                                }
                                if (otxmlelement3.GetName() == "a" || StringUtils.equalsIgnoreCase(otxmlelement3.GetName(), "a")) {
                                    str2 = otxmlelement3.GetAttr("href");
                                    // A non-null base path is prefixed, so "text" plus "ch1.xhtml"
                                    // becomes "text/ch1.xhtml".
                                    if (str != null) {
                                        str2 = String.format("%1$s/%2$s", str, str2);
                                    }
                                }
                                str3 = otString.value;
                            }
                        }
                    }
                    referenceItem = new ItemLink2(j, str3, str2, objectArray);
                }
                objectList2.addItem(referenceItem);
            }
        }
        ObjectArray objectArray2 = objectList2.toTypedList();
        if (objectArray2.length > 0) {
            return objectArray2;
        }
        return null;
    }

    public NavParser(ObjectArray objectArray, Book tocContext, ObjectList2 objectList2) {
        super(objectArray, tocContext, objectList2);
    }
}
