/*
 * Process-wide cache holding one ProductDownloadStatus per product, created lazily on first
 * request so each product's file is loaded once and every caller shares the same object.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import java.util.HashMap;
import java.util.Map;

public class ProductDownloadStatusInstance {
    private final static Object lock = new Object();
    private static ProductDownloadStatusInstance ourInstance = null;
    /**
     * Static and private; entries are added by get and never removed, so status objects last as
     * long as the process.
     */
    private static final Map<Long, ProductDownloadStatus> mMap = new HashMap<>();

    private ProductDownloadStatusInstance() {
    }

    /**
     * Creates the single instance lazily under the shared lock.
     */
    public static ProductDownloadStatusInstance getInstance() {
        synchronized (lock) {
            if (null == ourInstance) {
                ourInstance = new ProductDownloadStatusInstance();
            }
        }
        return ourInstance;
    }

    /**
     * Synchronized on the shared lock, so threads asking for the same product share one status
     * object.
     */
    public ProductDownloadStatus get(long product) {
        synchronized (lock) {
            ProductDownloadStatus dc = mMap.get(product);
            if (null == dc) {
                // The constructor reads the product's file while the lock is held, so requests for
                // other products wait meanwhile.
                dc = new ProductDownloadStatus(product);
                mMap.put(product, dc);
            }
            return dc;
        }
    }
}
