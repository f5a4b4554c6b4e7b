/*
 * Sends a toolbar back click to the static back handler of the highlight fragment it holds; kind
 * decides which fragment type that is.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.annotations.HighlightPopupFragment;
import quabevio.melvovio.fragments.annotations.HighlighterFragment;

/**
 * The toolbar back button of the highlight screens; kind picks the fragment type.
 */
public final class BackClickListener implements View.OnClickListener {
    public final int kind;
    public final OTFragment fragment;

    public BackClickListener(OTFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // Only kind 16 means the popup fragment. Every other kind casts to
            // HighlighterFragment, so a fragment of the wrong type throws ClassCastException on
            // click.
            case 16:
                HighlightPopupFragment.invokeBackPressed((HighlightPopupFragment) this.fragment, view);
                return;
            default:
                HighlighterFragment.invokeBackPressed((HighlighterFragment) this.fragment, view);
                return;
        }
    }
}
