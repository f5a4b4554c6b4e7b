/*
 * An event holding a file-scan status code; the class defines 2 for started and 4 for finished.
 */
package quabevio.melvovio.util.events;

public class FileScan {
    private final int status;

    public static int FILESCAN_STARTED = 2;
    public static int FILESCAN_FINISHED = 4;

    public FileScan(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
