package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.audio.AudioDownloadFragment;

/**
 * Routes clicks to an AudioDownloadFragment handler chosen by index; every index above 3 goes to
 * the offload handler.
 */
public final class AudioDownloadClickListener implements View.OnClickListener {

    public final AudioDownloadFragment fragment;
    public final int index;

    public AudioDownloadClickListener(AudioDownloadFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (this.index) {
            case 0:
                AudioDownloadFragment.handleBackClick(this.fragment, v);
                break;
            case 1:
                AudioDownloadFragment.handleEditClick(this.fragment, v);
                break;
            case 2:
                AudioDownloadFragment.handleCancelClick(this.fragment, v);
                break;
            case 3:
                AudioDownloadFragment.handleDownloadAllClick(this.fragment, v);
                break;
            default:
                AudioDownloadFragment.handleOffloadClick(this.fragment, v);
                break;
        }
    }
}
