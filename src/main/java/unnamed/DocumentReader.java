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

    void RunJavascriptOnPage(OtString cbString);
}
