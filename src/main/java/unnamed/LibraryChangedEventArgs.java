package unnamed;

public final class LibraryChangedEventArgs extends ComparableObject
{
    public ObjectSet items;
    public int count;

    /**
     * items must be non-null. count is not consulted.
     */
    public final boolean isEmpty()
    {
        return (this.items.set.size() == 0);
    }
}
