/*
 * Holds the root element of a parsed XML document and finds the root's child named body. The
 * constructor rejects a null root, so GetRootElement and GetBodyElement always work on an element.
 */
package core.otFoundation.xml.dom2;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import unnamed.BaseRecord;

public class otDomTree extends BaseRecord {
    private otXmlElement mRoot;

    public otDomTree(otXmlElement rootElement) {
        if (rootElement == null) {
            throw new otArgumentNullException("rootElement");
        }
        mRoot = rootElement;
    }

    public otXmlElement GetBodyElement() {
        // Only the root's own children are searched by the name body; deeper descendants are not.
        return otXmlElement.GetFirstChildWithName(mRoot, "body");
    }

    public otXmlElement GetRootElement() {
        return mRoot;
    }
}
