/*
 * Forwards a click in the note title editor to a static NoteTitleFragment handler, passing the
 * fragment and the clicked view; the kind given at construction picks save or cancel.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.annotations.NoteTitleFragment;

/**
 * The buttons of the note title editor: 0 saves the title, any other kind cancels.
 */
public final class TitleEditClickListener implements View.OnClickListener {
    /**
     * Fixed per instance, so each button needs its own listener object.
     */
    public final int kind;
    public final NoteTitleFragment fragment;

    public TitleEditClickListener(NoteTitleFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                NoteTitleFragment.invokeSaveTitle(this.fragment, view);
                return;
            default:
                NoteTitleFragment.invokeCancelEdit(this.fragment, view);
                return;
        }
    }
}
