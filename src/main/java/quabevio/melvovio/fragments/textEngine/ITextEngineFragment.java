/*
 * Exposes a fragment's current location range and its toolbar height.
 */
package quabevio.melvovio.fragments.textEngine;

import core.otBook.util.otLocationRange;

public interface ITextEngineFragment {

	otLocationRange getCurrentRange();

	int getToolBarHeight();
}
