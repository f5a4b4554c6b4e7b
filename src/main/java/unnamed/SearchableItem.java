/*
 * A Listener that answers CanCompare for another such item together with a string.
 */
package unnamed;

public interface SearchableItem extends Listener {
    boolean CanCompare(SearchableItem searchableItem, String str);
}
