/*
 * Carries a created tag's id. The no-argument form stores NO_ID, which is -1, to mean no id was
 * given.
 */
package quabevio.melvovio.events;

public class TagCreationEvent {
    public static final long NO_ID = -1;

    public final long tagId;

    public TagCreationEvent(){
        this(NO_ID);
    }

    public TagCreationEvent(long tagId) {
        this.tagId = tagId;
    }
}
