/*
 * Outcome of a download for one product: the product id, whether it succeeded (isResult) and
 * whether it was canceled, all set only by the constructor.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

public class BibleDownloadStatusEvent {
    long product;
    boolean result;
    boolean cancel;

    public BibleDownloadStatusEvent(long product, boolean result, boolean cancel) {
        this.product = product;
        this.result = result;
        this.cancel = cancel;
    }

    public long getProduct() {
        return product;
    }

    public boolean isCanceled() {
        return cancel;
    }

    public boolean isResult() {
        return result;
    }
}
