/*
 * Forwards clicks to one of three static search-view handlers chosen by classId: 0, 1, or any
 * other value. Each handler gets the search view held here and the clicked view.
 */
package unnamed;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewClickListener implements View.OnClickListener {
    public final int classId;
    public final SearchView searchView;

    public SearchViewClickListener(SearchView searchView, int i) {
        this.classId = i;
        this.searchView = searchView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        SearchView searchView = this.searchView;
        switch (i) {
            case 0:
                SearchView.a(searchView, view);
                return;
            case 1:
                SearchView.j(searchView, view);
                return;
            default:
                SearchView.f(searchView, view);
                return;
        }
    }
}
