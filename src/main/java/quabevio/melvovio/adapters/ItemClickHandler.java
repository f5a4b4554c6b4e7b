/*
 * Callback that receives the item of a clicked row, as ArrayLoaderAdapter uses it.
 */
package quabevio.melvovio.adapters;

public interface ItemClickHandler<TItem> {
    void onItemClicked(final TItem item);
}
