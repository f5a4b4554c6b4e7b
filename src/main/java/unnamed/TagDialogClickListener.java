/*
 * Forwards a click on the new-tag dialog to one of three static NewTagFragment handlers, passing
 * the fragment and the clicked view; the kind fixed at construction picks the handler.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.annotations.NewTagFragment;

/**
 * The buttons of the new-tag dialog: 0 creates the tag, 1 cancels, 2 closes from the toolbar.
 */
public final class TagDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final NewTagFragment fragment;

    public TagDialogClickListener(NewTagFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                NewTagFragment.invokeCreateTagOk(this.fragment, view);
                return;
            case 1:
                NewTagFragment.invokeCreateTagCancel(this.fragment, view);
                return;
            // Every kind other than 0 and 1, including negatives and values above 2, closes the
            // dialog.
            default:
                NewTagFragment.invokeCloseTagDialog(this.fragment, view);
                return;
        }
    }
}
