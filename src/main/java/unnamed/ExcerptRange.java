/*
 * Holds a document with the start and end indexes of a range.
 */
package unnamed;

public final class ExcerptRange extends ComparableObject implements ResourceMarker {
    public TracksTable document;
    public long endIndex;
    public long startIndex;
}
