package unnamed;

/**
 * One row found by a fetch controller: the object id of the record and, for category trees, its
 * depth below the root category.
 */
public final class AnnotationSearchResult extends ComparableObject {
    public final long objectId;
    public final long depth;

    public AnnotationSearchResult(long objectId, long depth) {
        this.objectId = objectId;
        this.depth = depth;
    }
}
