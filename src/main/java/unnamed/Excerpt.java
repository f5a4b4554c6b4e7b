/*
 * Builds short text previews of book content by serving as the rewrite target that a content range
 * handler drives while a parser walks a book's content. The Excerpt counts node ends and, once the
 * limit is reached, appends "..." to the output, cancels parsing and sets truncated. previewFor
 * picks the handler from the location's type, each with a limit of 30, and previewFromLocation
 * seeks into a spine item's file. previewFromHtml wraps raw HTML in a div and never truncates.
 * Callers read truncated to learn whether the text was cut.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class Excerpt extends ProductImageRewriter
{
    /**
     * The count after which the output is truncated
     */
    public final int limit;

    /**
     * The count reached so far
     */
    public int count;

    /**
     * A boolean flag that determines if the output text has been truncated
     */
    public boolean truncated;

    //#region Constructor

    public Excerpt(int limit)
    {
        super();

        this.count = 0;
        this.limit = limit;
        this.truncated = false;
    }

    //#endregion

    //#region Method overrides

    @Override
    public final boolean shouldRewrite(otXmlElement element)
    {
        // Skip elements marked as excluded from previews
        final String classList = element.GetAttr("class");
        // Returns false only when the class attribute holds no-preview as a whole word. "note
        // no-preview" is skipped, but "no-previews" is kept, because no word boundary follows the
        // final w.
        return !(
            classList != null
            && RegexMatcher.matches(classList, "\\bno-preview\\b")
        );
    }

    @Override
    public final void handleNodeEnd(BaseXmlParser parser)
    {
        // A limit of 0 or less disables truncation, and the short-circuit then leaves count
        // untouched. With limit 30, the 30th node end appends "..." and stops the parser. Shorter
        // content ends with truncated still false.
        if (this.limit > 0 &&
            ++this.count >= this.limit)
        {
            this.output.appendString("...");
            parser.CancelParsing();
            this.truncated = true;
        }
    }

    //#endregion

    //#region Static methods

    /**
     * Returns a preview excerpt of the text at the given location.
     * @param marker The starting position to use for the preview
     */
    public static Excerpt previewFor(ReadingLocation marker)
    {
        // Verse locations are tried first, then EPUB word locations, then plain EPUB locations.
        // The result is null when the marker matches none of them or the library has no document
        // for its product.
        Excerpt result = null;
        final otVerseLocation verseMarker = ComparableObject.asType(marker, otVerseLocation.class);
        if (verseMarker != null)
        {
            final Book document = otLibrary.getInstance().getDocumentInfo(verseMarker.productId);
            if (document != null)
            {
                result = new Excerpt(30);
                final VerseRangeParser ruler = new VerseRangeParser(verseMarker, null);
                ruler.beginBlock(BaseXmlParser.create(document), result);
            }
        }
        else
        {
            final otEPubWordLocation wordMarker = ComparableObject.asType(marker, otEPubWordLocation.class);
            if (wordMarker != null)
            {
                final Book document = otLibrary.getInstance().getDocumentInfo(wordMarker.productId);
                if (document != null)
                {
                    result = new Excerpt(30);
                    final ContentWordRangeHandler ruler = new ContentWordRangeHandler(wordMarker, null);
                    ruler.start(BaseXmlParser.create(document), result);
                }
            }
            else
            {
                final otEPubLocation projectMarker = ComparableObject.asType(marker, otEPubLocation.class);
                if (projectMarker != null)
                {
                    result = Excerpt.previewFromLocation(projectMarker, 30);
                }
            }
        }
        return result;
    }

    public static Excerpt previewFromLocation(otEPubLocation epubMarker, int lines)
    {
        Excerpt result = null;

        final Book document = otLibrary.getInstance().getDocumentInfo(epubMarker.productId);
        if (document != null)
        {
            result = new Excerpt(lines);
            final ContentTagRangeHandler ruler = new ContentTagRangeHandler(result);

            final BaseXmlParser parser = BaseXmlParser.create(document);

            final SpineItem spineComponent = epubMarker.getItem().getSpineItem();
            // With no spine item the id is 0, so manifestItem stays null and openComponentFile
            // receives null.
            final long manifestItemId = (spineComponent != null) ?
                    spineComponent.GetInt64(SpineItem.getDefaultIdentifier()) : 0L;
            final ManifestItem manifestItem = (manifestItemId > 0L) ?
                    spineComponent.context.getHeader(manifestItemId) : null;

            document.getContent();
            final SeekableFile contentStream = document.openComponentFile(manifestItem);
            if (contentStream != null)
            {
                try
                {
                    // The offset is narrowed to int and used as an absolute position. The stream
                    // is disposed in the finally block even when parsing throws.
                    contentStream.Seek((int) epubMarker.spineItemOffset, 0);
                    parser.parse(contentStream, ruler, null, manifestItem);
                }
                finally
                {
                    contentStream.Dispose();
                }
            }
        }

        return result;
    }

    public static Excerpt previewFromHtml(String htmlText)
    {
        // A limit of -1 never truncates. The div wrapper gives the HTML fragment a single root
        // element.
        final Excerpt htmlRuler =new Excerpt(-1);
        final ContentTagRangeHandler ruler = new ContentTagRangeHandler(htmlRuler);
        final XmlBookParser parser = new XmlBookParser();
        parser.parse(OtString.format("<div>%1$s</div>", htmlText).value, ruler);
        return htmlRuler;
    }

    //#endregion
}
