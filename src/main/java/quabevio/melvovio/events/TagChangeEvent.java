/*
 * Carries an annotation id and tag id list in public fields, left unset by the constructor.
 */
package quabevio.melvovio.events;

import java.util.List;

public class TagChangeEvent {
    public long annotationId;
    public List<Long> tagIds;

    public TagChangeEvent(){

    }
}
