package unnamed;

/**
 * What a hyperlink popup is opened with: the document the link is in, the link's bounds in the
 * text view, and the value the link carries; a hyperlink target, so a verse link can open the
 * verse quick action.
 */
public class HyperlinkContext extends HyperlinkTarget {
    public LibraryProduct document;
    public RectBox bounds;
    public ComparableObject value;
}
