/*
 * Carries no data; it only signals that an annotation was deleted.
 */
package quabevio.melvovio.events;

public class AnnotationDeleted {
    public AnnotationDeleted(){

    }
}
