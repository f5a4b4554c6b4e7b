/*
 * Contract for fragments that build a second-pane toolbar view inside a given container.
 */
package com.melvovio.bible.ui.fragments;

import android.view.View;
import android.view.ViewGroup;

public interface SecondPaneToolbarFragment {

    View getSecondPaneToolbar(ViewGroup container);
}
