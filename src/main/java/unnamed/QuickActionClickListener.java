/*
 * Routes a view click to one of the selection actions on a TextSelectionQuickAction. The integer
 * given at construction picks the action, so one listener class can serve several buttons that
 * share the same action object.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.epub.textselection.TextSelectionQuickAction;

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
        // Ids 0 to 5 each map to one action method. Any other value, negative ones included, falls
        // through to startPageAt.
        switch (i) {
            case 0:
                textSelectionQuickAction.copyText(view);
                return;
            case 1:
                textSelectionQuickAction.highlightSelection(view);
                return;
            case 2:
                textSelectionQuickAction.addNote(view);
                return;
            case 3:
                textSelectionQuickAction.shareSelection(view);
                return;
            case 4:
                textSelectionQuickAction.searchSelection(view);
                return;
            case 5:
                textSelectionQuickAction.defineSelection(view);
                return;
            default:
                textSelectionQuickAction.startPageAt(view);
                return;
        }
    }
}
