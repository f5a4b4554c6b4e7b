/*
 * Dialog click callback that carries a highlighter fragment and the highlighter in question, and
 * hands both to the fragment's static delete handler along with the dialog and the pressed button.
 */
package unnamed;

import android.content.DialogInterface;

import quabevio.melvovio.fragments.annotations.HighlighterFragment;

/**
 * The delete button of the confirm dialog for deleting a highlighter.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final HighlighterFragment fragment;
    public final Highlighter highlighter;

    public DeleteConfirmListener(HighlighterFragment fragment, Highlighter highlighter, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.highlighter = highlighter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is passed through unchanged, so the handler decides what each button
        // does.
        HighlighterFragment.invokeDeleteHighlighter(this.fragment, this.highlighter, dialog, which);
    }
}
