/*
 * Base tree node holding a name and a link to the parent element. GetText returns null and
 * IsEmptyOrWhitespace returns true until a subclass overrides them. SetParent detaches the node
 * from any previous parent before setting the new one.
 */
package core.otFoundation.xml.sax2.nodes;

import unnamed.ComparableObject;

public class otXmlNode extends ComparableObject
{
    protected String mName;
    protected otXmlElement mParent;

    public otXmlNode(
        String name)
    {
        this.mName = name;
        this.mParent = null;
    }

    public String GetName()
    {
        return this.mName;
    }

    public otXmlElement GetParent()
    {
        return this.mParent;
    }

    public String GetText()
    {
        return null;
    }

    public boolean IsEmptyOrWhitespace()
    {
        return true;
    }

    public void SetParent(
        otXmlElement parent)
    {
        otXmlElement prevParent = this.mParent;

        // cleared first so the Remove call below does not recurse back here
        this.mParent = null;
        if (prevParent != null) {
            prevParent.Remove(this);
        }
        this.mParent = parent;
    }
}
