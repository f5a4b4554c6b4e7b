/*
 * Empty marker event signalling that a download controller has finished; it carries no data.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

public class DownloadControllerFinishedEvent {
    public DownloadControllerFinishedEvent() {
    }

    public static String type = DownloadControllerFinishedEvent.class.getSimpleName();

}
