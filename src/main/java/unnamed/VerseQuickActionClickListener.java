package unnamed;

import android.view.View;

import quabevio.melvovio.epub.quickaction.VerseQuickAction;

/**
 * Routes quick action button clicks on a verse.
 */
public final class VerseQuickActionClickListener implements View.OnClickListener {
    public final VerseQuickAction action;
    public final int mode;

    public VerseQuickActionClickListener(VerseQuickAction action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        VerseQuickAction action = this.action;
        // Modes 0 to 3 are copy, highlight, note and share, as VerseQuickAction numbers its
        // items; any other mode, including negatives, moves the verse to the top.
        switch (mode) {
            case 0:
                VerseQuickAction.onCopyClick(action, view);
                return;
            case 1:
                VerseQuickAction.onHighlightClick(action, view);
                return;
            case 2:
                VerseQuickAction.onNoteClick(action, view);
                return;
            case 3:
                VerseQuickAction.onSearchClick(action, view);
                return;
            default:
                VerseQuickAction.onVerseNumberClick(action, view);
        }
    }
}
