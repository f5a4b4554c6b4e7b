/*
 * Serves as both the AndroidX and the Material insets listener for one SearchView, passing each
 * callback on to a static SearchView method and returning its result.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.search.SearchView;

public final class SearchViewInsetsListener
  implements OnApplyWindowInsetsListener, ViewUtils.OnApplyWindowInsetsListener
  {

	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
    {
    return SearchView.h(searchView, view, insets);
    }

	/**
	 * The Material variant also carries the view's initial padding, which goes to SearchView.g
	 * along with the insets.
	 */
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding)
    {
    return SearchView.g(searchView, view, insets, initialPadding);
    }

  public SearchViewInsetsListener(SearchView ref)
    {
    searchView = ref;
    }

	public final SearchView searchView;
  }
