package unnamed;

/**
 * Node linked to a previous and a next node.
 */
public final class ChainedNode extends DrmItemState
{
    public ChainedNode previous;
    public ChainedNode next;

    public ChainedNode(ComparableObject key, ComparableObject value)
    {
        super(key, value);
    }

}
