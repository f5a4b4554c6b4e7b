/*
 * Leaf node holding text under an empty node name. It is empty when the text is null, zero length
 * or whitespace by StringUtil.isWhitespace, and equals another text node when the two texts match
 * as strings.
 */
package core.otFoundation.xml.sax2.nodes;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.OtString;
import unnamed.StringUtil;

public class otXmlTextNode extends otXmlNode
{
    protected String mText;

    public otXmlTextNode(
        String text)
    {
        super("");
        this.mText = text;
    }

    @Override
    public String GetText()
    {
        return this.mText;
    }

    @Override
    public boolean IsEmptyOrWhitespace()
    {
        if (this.mText != null && this.mText.length() != 0) {
            if (!StringUtil.isWhitespace(new OtString(this.mText))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean IsEqual(
        ComparableObject other)
    {
        otXmlTextNode otherText = ComparableObject.asType(other,
                otXmlTextNode.class);

        if (other == null || otherText == null) {
            return false;
        }
        // Two null texts count as equal. OuterXml and WriteToFile escape this text only when it is
        // written out.
        return (this.mText == otherText.GetText() ||
            StringUtils.equals(this.mText, otherText.GetText()));
    }

    public void SetText(
        String newText)
    {
        if (newText != this.mText) {
            this.mText = newText;
        }
    }
}
