/*
 * Reports the end of one downloader's task, carrying the downloader instance so listeners can tell
 * which task ended, a success flag, and a cancel flag stored at construction.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.BaseDownloader;

public class DownloadTaskCompleteEvent {
    private BaseDownloader downloader;
    private boolean success;
    private boolean cancel;

    public DownloadTaskCompleteEvent(BaseDownloader downloader, boolean success, boolean cancel) {
        this.downloader = downloader;
        this.success = success;
        this.cancel = cancel;
    }

    public BaseDownloader getDownloader() {
        return downloader;
    }

    public boolean isSuccess() {
        return success;
    }
}
