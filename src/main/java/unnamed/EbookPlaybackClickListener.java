/*
 * Sends clicks from several views of one EbookPlaybackInfoFragment to its static handlers. kind is
 * fixed at construction and picks which handler runs.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.audio.EbookPlaybackInfoFragment;

public final class EbookPlaybackClickListener implements View.OnClickListener {
    public final int kind;
    public final EbookPlaybackInfoFragment fragment;

    public EbookPlaybackClickListener(EbookPlaybackInfoFragment ebookPlaybackInfoFragment, int i) {
        this.kind = i;
        this.fragment = ebookPlaybackInfoFragment;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 4 go to the view-details, download-arrow, ribbon, done-reading and
        // complete-plan handlers. Any other value, negatives included, runs the next-reading
        // handler.
        switch (this.kind) {
            case 0:
                EbookPlaybackInfoFragment.onViewDetailsClick(this.fragment, view);
                return;
            case 1:
                EbookPlaybackInfoFragment.onDownloadArrowClick(this.fragment, view);
                return;
            case 2:
                EbookPlaybackInfoFragment.onRibbonClick(this.fragment, view);
                return;
            case 3:
                EbookPlaybackInfoFragment.onDoneReadingClick(this.fragment, view);
                return;
            case 4:
                EbookPlaybackInfoFragment.onCompletePlanClick(this.fragment, view);
                return;
            default:
                EbookPlaybackInfoFragment.onNextReadingClick(this.fragment, view);
                return;
        }
    }
}
