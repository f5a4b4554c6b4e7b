package unnamed;

/**
 * Turns the row ids of an anchor_refs query into AnchorRefs records of the repository's book
 * (kind 1, the one kind the reader asks for).
 */
public final class AnchorRowMapper implements BiFunction2 {
    public final AnchorRepository anchors;
    public final int kind;

    public AnchorRowMapper(AnchorRepository anchors, int kind) {
        this.anchors = anchors;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object context, Object rowId) {
        return new AnchorRefs((Long) rowId, this.anchors.database);
    }
}
