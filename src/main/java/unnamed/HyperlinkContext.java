package unnamed;

/**
 * What a hyperlink popup is opened with: the document the link is in, the link's bounds in the
 * text view, and the value the link carries.
 */
public class HyperlinkContext extends ComparableObject {
    public LibraryProduct document;
    public RectBox bounds;
    public ComparableObject value;
}
