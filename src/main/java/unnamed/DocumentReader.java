package unnamed;

/**
 * A DocumentView that can move between reading locations and run script on the page.
 */
public interface DocumentReader extends DocumentView
{
    void ChangeLocation(ReadingLocation location);
    ReadingLocation GetCurrentEndLocation();
    ReadingLocation GetCurrentStartLocation();

    LibraryProduct GetDocument();

    /** The id of the product the reader shows. */
    long GetProductId();

    void RunJavascriptOnPage(OtString cbString);
}
