/*
 * Callback that reports, by resource id, a layout that has been loaded.
 */
package quabevio.melvovio.interfaces;

import androidx.annotation.LayoutRes;

public interface LayoutLoaded {
	void onLayoutLoaded(@LayoutRes int layoutResId);
}
