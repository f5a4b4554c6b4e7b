/*
 * Editor-action callback for a text field that passes the view, action id and key event to the
 * highlight popup fragment's static handler; its boolean result tells the platform whether the
 * action was consumed.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import quabevio.melvovio.fragments.annotations.HighlightPopupFragment;

/**
 * Hands the title field's editor actions to the highlight popup.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final HighlightPopupFragment fragment;

    public EditorActionListener(HighlightPopupFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return HighlightPopupFragment.handleEditorAction(this.fragment, v, actionId, event);
    }
}
