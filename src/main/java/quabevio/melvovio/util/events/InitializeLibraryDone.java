/*
 * An event that holds the given product id list directly in a public field, without copying it.
 */
package quabevio.melvovio.util.events;

import java.util.List;

public class InitializeLibraryDone {
    public List<Long> productIds;
    public InitializeLibraryDone( List<Long> productIds ){
        this.productIds = productIds;
    }
}
