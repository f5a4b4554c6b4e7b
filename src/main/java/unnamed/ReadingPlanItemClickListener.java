/*
 * Item-click listener that keeps the root view and search fragment given at construction and
 * forwards both, with all four click arguments, to one static handler on the fragment.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import quabevio.melvovio.fragments.nrp.ReadingPlanSearchFragment;

public final class ReadingPlanItemClickListener implements AdapterView.OnItemClickListener {
    public final View rootView;
    public final ReadingPlanSearchFragment fragment;

    public ReadingPlanItemClickListener(ReadingPlanSearchFragment readingPlanSearchFragment, View view) {
        this.rootView = view;
        this.fragment = readingPlanSearchFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        ReadingPlanSearchFragment.handleItemClick(this.rootView, this.fragment, adapterView, view, i, j);
    }
}
