/*
 * Event asking for a library reload, optionally tied to one product id; the no-argument form
 * carries id 0.
 */
package quabevio.melvovio.fragments.library.events;

public class LibraryReloadEvent {
    public static String type = "LibraryReloadEvent";
    private long productid = 0;

    public LibraryReloadEvent() {}

    public LibraryReloadEvent(long productId) {
        productid = productId;
    }

    public long getProductId() {
        return productid;
    }
}
