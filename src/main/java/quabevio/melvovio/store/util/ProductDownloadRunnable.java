/*
 * Collects one or more product ids into a Long-typed list when constructed. When run, it hands
 * them all to the DownloadManager2 singleton in a single downloadProducts call.
 */
package quabevio.melvovio.store.util;

import java.util.ArrayList;

import unnamed.DownloadManager2;
import unnamed.LongValue;
import unnamed.ObjectList;
import unnamed.ObjectList2;

/**
 * Runnable to download a collection of products. Call run to begin downloading the products.
 */
public class ProductDownloadRunnable implements Runnable {

    ObjectList2 ids;

    public ProductDownloadRunnable(long productId){
        ids = new ObjectList2(Long.class);
        ids.addItem(productId);
    }

    public ProductDownloadRunnable(ObjectList productIds) {
        ids = new ObjectList2(Long.class);
        // Each LongValue is unwrapped to its value, and the source list itself is not kept.
        for(LongValue value : (ArrayList<LongValue>) productIds.items) {
            ids.addItem(value.value);
        }
    }

    @Override
    public void run() {
        DownloadManager2.getInstance().downloadProducts(ids.toTypedList(), true);
    }


}
