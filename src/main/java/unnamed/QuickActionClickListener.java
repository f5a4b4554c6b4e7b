package unnamed;

import android.view.View;

import quabevio.melvovio.epub.textselection.TextSelectionQuickAction;

/**
 * One click listener shared by all text-selection quick actions; actionId selects which handler on
 * the action runs.
 */
public final class QuickActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final TextSelectionQuickAction action;

    public QuickActionClickListener(TextSelectionQuickAction textSelectionQuickAction, int i) {
        this.actionId = i;
        this.action = textSelectionQuickAction;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.actionId;
        TextSelectionQuickAction textSelectionQuickAction = this.action;
        // Ids 0 to 5 map to copy, highlight, add note, share, search and define. Any other id,
        // including negative ones, opens the start page.
        switch (i) {
            case 0:
                TextSelectionQuickAction.access$onCopyClicked(textSelectionQuickAction, view);
                return;
            case 1:
                TextSelectionQuickAction.access$onHighlightClicked(textSelectionQuickAction, view);
                return;
            case 2:
                TextSelectionQuickAction.access$onAddNoteClicked(textSelectionQuickAction, view);
                return;
            case 3:
                TextSelectionQuickAction.access$onShareClicked(textSelectionQuickAction, view);
                return;
            case 4:
                TextSelectionQuickAction.access$onSearchClicked(textSelectionQuickAction, view);
                return;
            case 5:
                TextSelectionQuickAction.access$onDefineClicked(textSelectionQuickAction, view);
                return;
            default:
                TextSelectionQuickAction.access$onStartPageClicked(textSelectionQuickAction, view);
                return;
        }
    }
}
