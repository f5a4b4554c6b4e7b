/*
 * Acts as an XML parse handler that walks an EPUB chapter node by node to find the block and word
 * position matching a WordBookmark's word offset. Counted nodes advance wordCount, while every
 * node advances wordIndex within the current data-block_id element. When wordCount reaches the
 * bookmark's target, wordLocation is set and parsing is cancelled. Nodes inside elements whose
 * class matches ignoredClassPattern are not counted. While seekingVerse is true nothing is counted
 * until an element whose data-verse equals the bookmark's verse starts.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public class EPubWordLocator extends ComparableObject implements XmlNodeHandler {

    public long blockId;
    public long wordIndex;

    /**
     * Must be set before parsing, since handleNodeStart reads it for every node it counts.
     */
    public WordBookmark bookmark = null;
    public otEPubWordLocation wordLocation = null;
    public boolean seekingVerse = false;
    public boolean hasText = false;
    public int ignoredDepth = 0;
    public int wordCount = 0;
    // words inside elements with these classes are not counted
    public final RegexMatcher ignoredClassPattern = new RegexMatcher("\\b(?:footnote|vnum|chapter-num)\\b");

    @Override
    public final void handleElementText(CancelableParser parser, String text) {
        if( this .ignoredDepth == 0) {
            // Only text seen outside ignored elements marks the current node as having text;
            // handleNodeEnd clears the flag again.
            this.hasText = true;
        }
    }

    @Override
    public final void handleNodeEnd(BaseXmlParser parser) {
        this.hasText = false;
    }

    @Override
    public final void handleEndElement( CancelableParser parser, otXmlElement element ) {
        String temp = element.GetAttr( "class" );
        if( (temp != null) && this.ignoredClassPattern.pattern.matcher( temp ).find( ) ) {
            --this.ignoredDepth;
        }
    }

    @Override
    public final void handleNodeName(BaseXmlParser parser, String text) {
    }

    @Override
    public final void handleNodeStart(BaseXmlParser parser) {
        if( !this .seekingVerse && ( this .ignoredDepth == 0 || this .hasText ) ) {
            long targetWord;
            // A resolved bookmark is matched by resolvedPosition and an unresolved one by
            // position. ensureLoaded runs before either is read.
            if( this .bookmark.isResolved( ) ) {
                this .bookmark.ensureLoaded( );
                targetWord = this .bookmark.resolvedPosition;
            }
            else {
                this .bookmark.ensureLoaded( );
                targetWord = this .bookmark.position;
            }
            // Example: the target is 2, and one footnote node sits between the first two counted
            // nodes. Counts 0, 1 and 2 then land on nodes with wordIndex 0, 2 and 3, so the
            // location records wordIndex 3.
            if( this .wordCount == targetWord ) {
                this .wordLocation = otEPubWordLocation.create( this .bookmark.productId, this .blockId, this .wordIndex );
                parser.CancelParsing( );
            }
            ++this .wordCount;
        }
        // wordIndex advances for every node, counted or not, so it stays the node's position
        // within its block.
        ++this .wordIndex;
    }

    @Override
    public final void handleStartElement( CancelableParser parser, otXmlElement element ) {
        String temp = element.GetAttr( "class" );
        if( (temp != null) && this.ignoredClassPattern.pattern.matcher( temp ).find( ) ) {
            // Depth is counted so that nested ignored elements are left correctly; handleEndElement
            // applies the same test and decrements.
            ++ignoredDepth;
        }
        temp = element.GetAttr( "data-block_id" );
        if( temp != null ) {
            blockId = FormatUtils.parseLeadingLong( new OtString( temp ).value );
            // Each block element restarts wordIndex at 0, so recorded locations are relative to
            // their block.
            wordIndex = 0;
        }
        // Verse seeking ends only for a resolved bookmark. With an unresolved one seekingVerse
        // stays true, and no node is counted.
        if( this .seekingVerse && this.bookmark.isResolved( ) ) {
            temp = element.GetAttr( "data-verse" );
            if( temp != null && otVerseLocation.fromString( new OtString( temp ) ).compareLocation( otVerseLocation.copy( this .bookmark.verseLocation ) ) == 0 ) {
                this.seekingVerse = false;
            }
        }
    }

    @Override
    public final void handleNodeText(BaseXmlParser parser, String text) {
    }
}
