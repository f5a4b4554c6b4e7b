/*
 * Routes clicks to one of four AudioDetailsFragment handlers by the action code fixed at
 * construction, passing the clicked view through.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.audio.AudioDetailsFragment;

public final class AudioDetailsClickListener implements View.OnClickListener {
    public final int action;

    public final AudioDetailsFragment fragment;

    public AudioDetailsClickListener(AudioDetailsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0, 1 and 2 pick footer close, close and support email. Any other value, not just
        // 3, deletes the product.
        switch (action) {
            case 0 -> fragment.onFooterCloseClicked(view);
            case 1 -> fragment.onCloseClicked(view);
            case 2 -> fragment.onEmailSupportClicked(view);
            default -> fragment.onDeleteProductClicked(view);
        }
    }
}
