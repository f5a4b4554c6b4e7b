/*
 * Mirrors an XML node tree. Each wrapper holds its node and a reading location that starts out
 * null and is filled in later through SetLocation. Only element nodes also get a list of child
 * wrappers, built recursively at construction; other nodes keep null children.
 */
package core.otEPubBuilder.builder.util;

import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

import unnamed.ReadingLocation;
import unnamed.IndexedSequence;
import unnamed.ElementList;
import unnamed.ObjectList;
import unnamed.ComparableObject;

public class otPubDomNode extends ComparableObject {

	protected otXmlNode mNode;
	protected ReadingLocation mLocation;
	protected ObjectList mChildren;
	public otPubDomNode(otXmlNode node) {
		mNode = node;
		mLocation = null;
		mChildren = null;
		otXmlElement elem = asType(node, otXmlElement.class);
		if (elem != null) {
			IndexedSequence children = elem.GetChildren();
			int len = children.Length();
			ElementList newChildren = new ElementList();
			for (int i = 0; i < len; i++) {
				otPubDomNode w = new otPubDomNode((otXmlNode)children.get(i));
				newChildren.add(w);
			}
			mChildren = newChildren.copy();
		}
	}
	/**
	 * Searches depth-first in document order, testing each element child before descending into
	 * it, and returns the first whose name matches case-insensitively, or null when none does. The
	 * starting node must wrap an element, because non-element wrappers have null children.
	 */
	public static otPubDomNode GetFirstChildWithName(otPubDomNode node, String name) {
		ObjectList children = node.GetChildren();
		int len = children.items.size();
		for (int i = 0; i < len; i++) {
			otPubDomNode child = (otPubDomNode)(children.getItem(i));
			otXmlNode childNode = child.GetNode();
			otXmlElement elem = asType(childNode, otXmlElement.class);
			if (elem != null) {
				if ((childNode.GetName() == name) || StringUtils.equalsIgnoreCase(childNode.GetName(), name))
					return child;
				else {
					otPubDomNode ret = GetFirstChildWithName(child, name);
					if (ret != null)
						return ret;
				}
			}
		}
		return null;
	}
	public ObjectList GetChildren() {
		return mChildren;
	}
	public ReadingLocation GetLocation() {
		return mLocation;
	}
	public otXmlNode GetNode() {
		return mNode;
	}
	public void SetLocation(ReadingLocation value) {
		mLocation = value;
	}

}
