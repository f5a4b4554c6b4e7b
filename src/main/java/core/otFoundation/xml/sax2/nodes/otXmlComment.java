/*
 * Holds comment text: the constructor argument becomes the comment, and the base node gets an
 * empty string.
 */
package core.otFoundation.xml.sax2.nodes;

public class otXmlComment extends otXmlNode
{
    protected String mComment;

    public otXmlComment(String nameSpace)
    {
        super("");
        mComment = nameSpace;
    }

    public String GetComment()
    {
        return mComment;
    }

  
}
