/*
 * Carries the id of a modified category; the id never changes after construction.
 */
package quabevio.melvovio.events;

public class CategoryModifiedEvent {
    private final long mId;

    public CategoryModifiedEvent(long id) {
        mId = id;
    }

    public long getId()
    {
        return mId;
    }
}
