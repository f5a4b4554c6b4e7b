/*
 * Runs one deferred SearchView step chosen by kind. Kinds 0 and 1 call SearchView's static e and d
 * with the view, and any other kind requests focus and shows the keyboard if needed.
 */
package unnamed;

import com.google.android.material.search.SearchView;

public final class SearchViewRunnable implements Runnable {
   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         SearchView.e(this.view);
         return;
      case 1:
         SearchView.d(this.view);
         return;
      default:
         this.view.requestFocusAndShowKeyboardIfNeeded();
      }
   }

   public SearchViewRunnable(SearchView view, int kind) {
      this.kind = kind;
      this.view = view;
   }

   public final int kind;
   public final SearchView view;
}
