/*
 * Defers showing a popup's quick action until the Runnable is run; the stored kind decides which
 * popup class the view is cast to and which static quick-action method gets it.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.epub.hyperlink.PopupForVerseHyperLink;
import quabevio.melvovio.epub.textselection.PopupTextSelection;

/**
 * Shows a popup's quick action after it has been attached; kind picks the popup type.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final View popup;

    public DelayedRunnable(View popup, int kind) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 13:
                PopupForVerseHyperLink.showVerseQuickAction((PopupForVerseHyperLink) this.popup);
                return;
            // Every kind other than 13 treats the view as a text-selection popup, so a view of
            // another class fails at the cast with ClassCastException.
            default:
                PopupTextSelection.showTextSelectionQuickAction((PopupTextSelection) this.popup);
                return;
        }
    }
}
