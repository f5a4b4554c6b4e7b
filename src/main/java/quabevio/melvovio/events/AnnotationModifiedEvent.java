/*
 * Carries the id of an annotation that was modified, fixed at construction.
 */
package quabevio.melvovio.events;

public class AnnotationModifiedEvent {
    private final long mId;

    public AnnotationModifiedEvent(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }
}
