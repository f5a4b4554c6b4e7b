/*
 * Progress event posted by DownloadUtil.onProgress, wrapping the shared PassThroughData whose
 * percent was just updated.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.util;

public class DashDownloadMonitorEvent {
    PassThroughData data;

    public DashDownloadMonitorEvent(PassThroughData data) {
        this.data = data;
    }

    public PassThroughData getData() {
        return data;
    }
}
