/*
 * Immutable pairing of an int depth with an otXmlElement, both fixed at construction.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class XmlElementHolder extends ComparableObject
{
  public final int depth;
  public final otXmlElement element;

  public XmlElementHolder(int depth, otXmlElement e)
  {
    this.depth = depth;
    this.element = e;
  }
}
