/*
 * Last-in-first-out stack built as a chain of ManifestLoader nodes. Each node holds its value in
 * source and the node below it in owner, and size counts pushes minus successful pops.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class ObjectStack extends ComparableObject {
	public int size;
	public final Class elementClass;
	public ManifestLoader top;

	public ObjectStack() {
		elementClass = otXmlElement.class;
		size = 0;
		top = null;
	}

	public final Object peek() {
		if (top == null) {
			return null;
		}
		return top.source;
	}

	public final void Clear() {
		top = null;
		size = 0;
	}

	public final Object pop() {
		// On an empty stack, peek and pop return null and size stays unchanged.
		if (top == null) {
			return null;
		}
		size--;
		Object value = top.source;
		ManifestLoader ndToPop = top;
		ManifestLoader next = (ManifestLoader) ndToPop.owner;
		ndToPop.owner = null;
		top = next;
		return value;
	}

	public final void push(Object item) {
		size++;
		ManifestLoader node = new ManifestLoader(item);
		node.owner = top;
		top = node;
	}
	public final ObjectArray toList() {
		ObjectList2 easyList = new ObjectList2(this.elementClass);
		// Walks from top to bottom, so the list starts with the most recently pushed item.
		for (ManifestLoader currentNode = this.top; currentNode != null; currentNode = (ManifestLoader)currentNode.owner) {
			easyList.addItem(currentNode.source);
		}
		return easyList.toTypedList();
	}
}
