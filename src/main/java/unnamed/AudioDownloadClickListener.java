/*
 * Routes a click to one of the fragment's button handlers, chosen by the index fixed at
 * construction: 0 closes, 1 toggles editing, 2 cancels all downloads, 3 downloads all, and any
 * other index offloads the product. Several buttons share this class, each with its own instance.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.audio.AudioDownloadFragment;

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
                this.fragment.onCloseClick(v);
                break;
            case 1:
                this.fragment.toggleEditing(v);
                break;
            case 2:
                this.fragment.cancelAllDownloads(v);
                break;
            case 3:
                this.fragment.downloadAll(v);
                break;
            default:
                this.fragment.offloadProduct(v);
                break;
        }
    }
}
