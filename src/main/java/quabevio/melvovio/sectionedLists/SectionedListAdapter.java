/*
 * Exposes sectioned data by section and row index: counts, optional titles, items, row view types
 * and views, which SectionedListToListAdapter flattens into one list.
 */
package quabevio.melvovio.sectionedLists;

import android.view.View;
import android.view.ViewGroup;

@Deprecated
public interface SectionedListAdapter
{
    @Deprecated
    Object getItem(int section, int row);

    @Deprecated
    int getItemViewType(int section, int row);

    @Deprecated
    int getRowCount(int section);

    @Deprecated
    int getSectionCount();

    @Deprecated
    String getSectionTitle(int section);

    @Deprecated
    View getView(int section, int row, View view, ViewGroup parent);

    @Deprecated
    int getViewTypeCount();
}
