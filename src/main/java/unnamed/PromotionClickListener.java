/*
 * Forwards a click on a promotion screen view to a static fragment handler, passing the fragment
 * and the view. Kind 0 goes to the back-arrow handler and any other kind to the download handler.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.store.fragments.PromotionFragment;

public final class PromotionClickListener implements View.OnClickListener {
    public final int kind;

    public final PromotionFragment fragment;

    public PromotionClickListener(PromotionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> PromotionFragment.onBackArrowClicked(fragment, view);
            default -> PromotionFragment.onDownloadClicked(fragment, view);
        }
    }
}
