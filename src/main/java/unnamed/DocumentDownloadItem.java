/*
 * Tracks one document download and turns its progress into localized status text. The fields that
 * a running download changes (state, sizes, product and paths) are read and written under a single
 * lock. getStatusText and getPercentComplete derive their results from a consistent snapshot of
 * those fields. copyFrom lets one item take over another's description.
 */
package unnamed;

import core.otFoundation.device.otDevice;

public class DocumentDownloadItem extends ComparableObject {
    /**
     * Each state maps to one localized resource. Only state 2, in progress, builds text: the sizes
     * come first, then an optional time-remaining phrase. Any state outside 0 to 5 falls to the
     * unknown text.
     */
    public static String describeDownloadStatus(int state, long downloadedBytes, long totalBytes, long startTime) {
        if(state == 0) {
            return StringResources.localizer.getStringResource("library_not_downloaded");
        }
        else if(state == 1) {
            return StringResources.localizer.getStringResource("library_pending");
        }
        else if(state == 2) {
            MutableText text = new MutableText();
            // The unit follows the total size. Totals under 1024 bytes go through the bytes
            // template, totals under 1048576 are shown in KB, and anything larger is shown in MB.
            // For example, a total of 2048 bytes divides to 2.0 and uses the KB text.
            if(totalBytes < 1024L) {
                text.appendString(OtString.formatNamedToString(StringResources.localizer.getStringResource("library_XlldX_bytes_of_XlldX"), downloadedBytes, totalBytes));
            }
            else if(totalBytes < 1048576L) {
                text.appendDecimal(downloadedBytes / 1024.0);
                text.appendString(" ");
                text.appendString(StringResources.localizer.getStringResource("library_kb_of"));
                text.appendString(" ");
                text.appendDecimal(totalBytes / 1024.0);
            }
            else {
                text.appendDecimal(downloadedBytes / 1048576.0);
                text.appendString(" ");
                text.appendString(StringResources.localizer.getStringResource("library_mb_of"));
                text.appendString(" ");
                text.appendDecimal(totalBytes / 1048576.0);
            }
            // An estimate is added only when a start time is set, more than 51200 bytes have
            // arrived, and at least a tenth of the total is done. For a 1048576-byte total, at
            // least 104857.6 bytes are needed.
            if(startTime > 0L && downloadedBytes > 51200L) {
                double downloaded = downloadedBytes;
                if(downloaded >= totalBytes * 0.1) {
                    text.appendString(" - ");
                    // Remaining seconds at the average speed since the download started
                    int secondsLeft = (int) ((totalBytes - downloadedBytes) / (downloaded / (otDevice.getInstance().getFreeStorage() - startTime)) / 1000.0);
                    // Long estimates are reported in coarse buckets: over an hour, 45 to 60, 30 to
                    // 45, and, above 960 seconds, 15 to 30 minutes. At 960 seconds or less, a
                    // minute count is used.
                    if(secondsLeft > 3600) {
                        text.appendString(StringResources.localizer.getStringResource("library_over_1_hour_remaining"));
                    }
                    else if(secondsLeft > 2700) {
                        text.appendString(StringResources.localizer.getStringResource("library_45_to_60_minutes_rem"));
                    }
                    else if(secondsLeft > 1800) {
                        text.appendString(StringResources.localizer.getStringResource("library_30_to_45_minutes_rem"));
                    }
                    else if(secondsLeft > 960) {
                        text.appendString(StringResources.localizer.getStringResource("library_15_to_30_minutes_rem"));
                    }
                    else {
                        // Minutes are rounded to the nearest whole minute, with a remainder over
                        // 30 seconds rounding up. For example, 91 seconds gives 1 minute plus 31
                        // seconds, which rounds to 2 and yields "about 2 minutes". 25 seconds
                        // gives 0, which yields the less-than-a-minute text.
                        int minutes = secondsLeft / 60;
                        if(secondsLeft - minutes * 60 > 30) {
                            ++minutes;
                        }

                        if(minutes > 1) {
                            text.appendString(OtString.formatNamedToString(StringResources.localizer.getStringResource("library_about_XdX_minutes_rem"), minutes));
                        }
                        else if(minutes == 1) {
                            text.appendString(StringResources.localizer.getStringResource("library_about_1_minute_remaining"));
                        }
                        else {
                            text.appendString(StringResources.localizer.getStringResource("library_less_than_1_minute_rem"));
                        }
                    }
                }
            }

            return text.buffer.toString();
        }
        else if(state == 3) {
            return StringResources.localizer.getStringResource("library_downloaded");
        }
        else if(state == 4) {
            return StringResources.localizer.getStringResource("library_failed");
        }
        else if(state == 5) {
            return StringResources.localizer.getStringResource("library_canceled");
        }
        else {
            return StringResources.localizer.getStringResource("library_unknown");
        }
    }

    /**
     * A null folder falls back to AppServices.getSettings(), so callers never receive the null
     * field.
     */
    public final StorageFolder getDirectory() {
        StorageFolder directory;
        synchronized(this.lock) {
            directory = this.directory;
            if(directory == null) {
                return AppServices.getSettings();
            }
        }
        return directory;
    }

    public final int getState() {
        synchronized(this.lock) {
            return this.state;
        }
    }

    /**
     * The four inputs are read together under the lock, so the text never mixes values from
     * different updates.
     */
    public final OtString getStatusText() {
        OtString statusText;
        synchronized(this.lock) {
            String status = describeDownloadStatus(this.state, this.downloadedBytes, this.totalBytes, this.startTime);
            statusText = new OtString(status);
        }
        return statusText;
    }

    public final OtString getContentPath() {
        synchronized(this.lock) {
            return this.contentPath;
        }
    }

    public final long GetProductId() {
        synchronized(this.lock) {
            return this.productId;
        }
    }

    public final OtString getManifestPath() {
        synchronized(this.lock) {
            return this.manifestPath;
        }
    }

    /**
     * The result is 0 when nothing is downloaded or the total is 0, and 100 when more than the
     * total has arrived. Otherwise it is the truncated percentage: 512 of 2048 bytes gives 25.
     */
    public final int getPercentComplete() {
        synchronized(this.lock) {
            if (this.downloadedBytes >= 1L && this.totalBytes != 0L) {
                return this.downloadedBytes > this.totalBytes ? 100 : (int) (this.downloadedBytes * 100L / this.totalBytes);
            } else {
                return 0;
            }
        }
    }

    public final long getTotalBytes() {
        synchronized(this.lock) {
            return this.totalBytes;
        }
    }

    public final boolean hasManifest() {
        OtString manifestPath = this.manifestPath;
        if (manifestPath != null && manifestPath.equalsWithCase("manifest", true)) {
            return true;
        } else {
            OtString contentPath = this.getContentPath();
            return contentPath != null && (contentPath.equalsWithCase("manifest", true) || contentPath.equalsWithCase("product_manifest", true)) && this.getContentPath().equalsWithCase("manifest.xml", true);
        }

    }

    /**
     * Guards state, sizes, product id and paths. fileName, directory, startTime and
     * completionEvent are read and written outside it.
     */
    public final Object lock = new Object();
    /**
     * Holds the status code that describeDownloadStatus interprets: 0 not downloaded, 1 pending, 2
     * downloading, 3 downloaded, 4 failed, 5 canceled.
     */
    public int state = 0;
    public OtString displayName;
    public long productId;
    public long totalBytes;
    public long downloadedBytes;
    public OtString contentPath;
    public OtString manifestPath;

    public final void setState(int state) {
        synchronized(this.lock) {
            this.state = state;
        }
    }

    public String fileName;
    public StorageFolder directory;
    public long startTime;
    public FormBodyBuilder completionEvent = new FormBodyBuilder(true);

    public DocumentDownloadItem() {}

    /**
     * Takes over the description of another item: its name, product, sizes, paths, folder, state
     * and completion event.
     */
    public final void copyFrom(DocumentDownloadItem other) {
        // The lock-guarded fields of other are read as one snapshot under its lock. The remaining
        // fields are assigned afterwards, and completionEvent then refers to the same object as in
        // other.
        synchronized(other.lock) {
            this.state = other.state;
            this.displayName = other.displayName;
            this.productId = other.productId;
            this.totalBytes = other.totalBytes;
            this.downloadedBytes = other.downloadedBytes;
            this.contentPath = other.contentPath;
            this.manifestPath = other.manifestPath;
        }
        this.fileName = other.fileName;
        this.directory = other.directory;
        this.startTime = other.startTime;
        this.completionEvent = other.completionEvent;
    }
}
