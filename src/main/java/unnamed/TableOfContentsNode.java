package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 Defines a class for information objects holding the book's global table of contents.
 */
public class TableOfContentsNode extends DocumentItemLink
{
    public final ObjectList2 children;

    /**
     Initializes a new instance of the <b>TableOfContentsNode</b> object.

     @param bookItems  The entries passed on to the base item.
     @param parent     The publication.
     @param items      The nodes housing the chapters of the publication.
     */
    public TableOfContentsNode(ObjectArray bookItems, Book parent, ObjectList2 items)
    {
        // The title is the localized "toc_table_of_contents" resource, and the node takes its id
        // from the product id of the parent book.
        super(parent.GetProductId(), StringResources.localizer.getStringResource("toc_table_of_contents"), null, bookItems);

        this.children = items;
    }

//--------------------------------------------------------------------------------------------------
//        Class methods
//--------------------------------------------------------------------------------------------------

//--------------------------------------------------------------------------------------------------
/**
 Finds the first node at or below this node in a document hierarchy which represents an OPF
 &lt;pageList&gt; node.

 @param xml The document or node for which to recurse.

 @return    The otXMLElement representing the &lt;pageList&gt; node.
 */
public static otXmlElement findPageList(otXmlElement xml)
{
    otXmlElement node;
    if(xml.IsTagNamed("pageList"))
        node = xml;
    else
        node = null;

    // The search is depth-first in child order, and only element children are followed. The tag
    // name match is whatever IsTagNamed does, unlike findNavMap, which ignores case.
    if(node==null)
    {
        Iterator children = xml.GetChildren().iterator();

        while(children.hasNext())
        {
            otXmlElement candidate = ComparableObject.asType((otXmlNode)children.next(),otXmlElement.class);
            if(candidate!=null)
            {
                node = findPageList(candidate);
                if(node!=null)
                    break;
            }
        }
    }

    return node;
}

//--------------------------------------------------------------------------------------------------
/**
 Finds the first node at or below this node in a document hierarchy which represents an OPF
 &lt;navMap&gt; node.

 @return    The otXMLElement representing the &lt;navMap&gt; node.
 */
public static otXmlElement findNavMap(otXmlElement node)
{
    otXmlElement navMap = null;
    // The name is compared without regard to case, so "navMap" matches. The == check is only a
    // quick path for the same string object.
    if(node.GetName()=="navmap" || StringUtils.equalsIgnoreCase(node.GetName(),"navmap"))
    {
        navMap = node;
        return navMap;
    }

    IndexedSequence children = node.GetChildren();
    for(int j=0;j<children.Length();j++)
    {
        otXmlElement childNode = ComparableObject.asType(children.get(j),otXmlElement.class);
        if(childNode!=null)
        {
            navMap = findNavMap(childNode);
            if(navMap!=null)
                break;
        }
    }

    return navMap;
}

//--------------------------------------------------------------------------------------------------
/**
 Parses a navigation point element from an OPF publication document.

 @param navPoint  The node containing the target chapter information.
 @param baseId    The node Id of the topmost table of contents entry.
 @param chapterDir  The directory in which the chapter file is located.

 @return          The information object for the navigation point.
 */
public static DocumentItemLink parseNavPoint(otXmlElement navPoint, long baseId, String chapterDir)
{
    String target = null;
    String titleText = null;

    IndexedSequence children = navPoint.GetChildren();
    // A navPoint with no children at all yields null, and a parent simply leaves such an entry
    // out.
    if(children.Length()<=0)
        return null;

    ObjectList2 navPoints = new ObjectList2(ReferenceItem.class);
    for(int i=0;i<children.Length();i++)
    {
        otXmlElement currentNode = ComparableObject.asType(children.get(i),otXmlElement.class);
        if(currentNode==null)
            continue;

        if(currentNode.GetName() == "content" || StringUtils.equalsIgnoreCase(currentNode.GetName(),"content"))
        {
            String file = currentNode.GetAttr("src");
            // With no chapterDir the src attribute is used as it is. Otherwise the chapter
            // directory and a slash are put in front of it.
            if(chapterDir!=null)
                file = String.format("%1$s/%2$s", chapterDir, file);

            target = file;
        }

        else if(currentNode.GetName() == "navlabel" || StringUtils.equalsIgnoreCase(currentNode.GetName(),"navlabel"))
        {
            IndexedSequence textChildren = currentNode.GetChildren();

            for(int z=0;z<textChildren.Length();z++)
            {
                otXmlElement textNode = ComparableObject.asType(textChildren.get(z),otXmlElement.class);
                if(textNode==null)
                    continue;

                // If several text elements are present, the last one wins.
                if(textNode.GetName() == "text" || StringUtils.equalsIgnoreCase(textNode.GetName(),"text"))
                    titleText = textNode.GetText();
            }
        }

        else if(currentNode.GetName() == "navpoint" || StringUtils.equalsIgnoreCase(currentNode.GetName(),"navpoint"))
        {
            // Nested navPoints are parsed recursively, and every one of them receives the same
            // baseId.
            DocumentItemLink refItem = parseNavPoint(currentNode, baseId, chapterDir);
            if(refItem!=null)
            {
                navPoints.addItem(refItem);
            }
        }
    }

    // If no content or navlabel is found, the target or the title stays null.
    return new DocumentItemLink(baseId, titleText, target, navPoints.toTypedList());
}


//--------------------------------------------------------------------------------------------------
//        Public methods
//--------------------------------------------------------------------------------------------------

//--------------------------------------------------------------------------------------------------
/**
 Obtains the collection of reference item objects representing the top-level table of contents for the publication specified via the initializer.

 @return  The list of top-level chapter reference item objects.
 */
@Override
public final IndexedSequence getFallback()
{
    return children;
}

//--------------------------------------------------------------------------------------------------

/**
 @return  <b>true</b> if there is at least one top-level entry.
 */
@Override
public final boolean isEmpty()
{
    // Despite its name, this returns true when at least one top-level entry exists, and false when
    // children is null or empty.
    return this.children!=null ? this.children.items.size()>0 : false;
}
}
