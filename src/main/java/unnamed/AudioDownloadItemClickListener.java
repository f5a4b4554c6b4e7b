/*
 * Routes a click on a download row to one of three adapter handlers, chosen by the action code
 * fixed at construction. The stored item and the clicked view are passed straight through to that
 * handler.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.audio.adapters.AudioDownloadsAdapter;
import quabevio.melvovio.audio.data.DownloadItem;

public final class AudioDownloadItemClickListener implements View.OnClickListener {
    public final int action;
    public final AudioDownloadsAdapter adapter;
    public final DownloadItem item;

    /**
     * The item and action are fixed here, so each click reuses them unchanged. The arguments come
     * adapter, item, action, unlike the field order.
     */
    public AudioDownloadItemClickListener(AudioDownloadsAdapter adapterInstance, DownloadItem downloadItem, int actionType) {
        this.action = actionType;
        this.adapter = adapterInstance;
        this.item = downloadItem;
    }

    @Override
    public final void onClick(View clickedView) {
        int actionType = this.action;
        DownloadItem downloadItem = this.item;
        AudioDownloadsAdapter adapterInstance = this.adapter;
        // Action 0 downloads, 1 cancels, and any other value removes.
        if (actionType != 0) {
            if (actionType != 1) {
                adapterInstance.onRemoveClick(downloadItem, clickedView);
            } else {
                adapterInstance.onCancelClick(downloadItem, clickedView);
            }
        } else {
            adapterInstance.onDownloadClick(downloadItem, clickedView);
        }
    }
}
