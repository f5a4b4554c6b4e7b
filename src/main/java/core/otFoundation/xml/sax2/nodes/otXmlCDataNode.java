/*
 * Holds character data: the constructor argument becomes the text, and the base node gets an empty
 * string. Two nodes are equal when the other is also an otXmlCDataNode and their texts match.
 * StringUtils.equals lets two null texts count as equal.
 */
package core.otFoundation.xml.sax2.nodes;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;

public class otXmlCDataNode extends otXmlNode
{
    protected String mText;

   

    public otXmlCDataNode(String nameSpace)
    {
        super("");
        mText = nameSpace;
    }

    @Override
    public String GetText()
    {
        return mText;
    }

    public void SetText(String value)
    {
        if (value != mText)
        {
            mText = value;            
        }
    }

    @Override
    public boolean IsEqual(ComparableObject instance)
    {
        otXmlCDataNode other = ComparableObject.asType(instance, otXmlCDataNode.class);
        boolean result = (instance != null && other != null);

        if (result)
        {
            result = (mText == other.GetText()) ||
                     (StringUtils.equals(mText,other.GetText()));
        }

        return result;
    }
    
   
}
