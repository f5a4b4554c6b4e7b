package unnamed;

import android.view.View;

import quabevio.melvovio.epub.quickaction.VerseQuickAction;

/**
 * Routes quick action button clicks on a verse.
 */
public final class QuickActionClickListener2 implements View.OnClickListener {
    public final VerseQuickAction action;
    public final int mode;

    public QuickActionClickListener2(VerseQuickAction action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        VerseQuickAction action = this.action;
        // Modes 0 to 3 are copy, share, note and highlight; any other mode, including negatives,
        // bookmarks.
        switch (mode) {
            case 0:
                VerseQuickAction.onCopyClick(action, view);
                return;
            case 1:
                VerseQuickAction.onShareClick(action, view);
                return;
            case 2:
                VerseQuickAction.onNoteClick(action, view);
                return;
            case 3:
                VerseQuickAction.onHighlightClick(action, view);
                return;
            default:
                VerseQuickAction.onBookmarkClick(action, view);
        }
    }
}
