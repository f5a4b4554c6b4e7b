package unnamed;

public final class LibraryChangedEventArgs extends ComparableObject
{
    public ObjectSet productIds;
    public int changeType;

    /**
     * productIds must be non-null. changeType is not consulted.
     */
    public final boolean isEmpty()
    {
        return (this.productIds.set.size() == 0);
    }
}
