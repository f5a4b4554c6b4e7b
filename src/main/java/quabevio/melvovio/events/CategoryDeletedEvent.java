/*
 * Carries no data; it only signals that a category was deleted.
 */
package quabevio.melvovio.events;

public class CategoryDeletedEvent {
    public CategoryDeletedEvent(){

    }
}
