/*
 * Adapts wish-list results for a caller's callback. Kind 0 answers whether itemId is in a returned
 * set. Kind 1 treats the result as the Boolean outcome of an add, and any other kind as that of a
 * remove; on success each posts a notification, then passes the outcome on.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

public final class WishListCallback implements Callback {
    public final int kind;

    public final long itemId;
    public final Callback callback;

    public WishListCallback(long itemId, Callback callback, int kind) {
        this.kind = kind;
        this.itemId = itemId;
        this.callback = callback;
    }

    /**
     * This overload always builds kind 0, the membership check.
     */
    public WishListCallback(Callback callback, long itemId) {
        this.kind = 0;
        this.callback = callback;
        this.itemId = itemId;
    }

    @Override
    public final void invoke(Object result) {
        Callback callback = this.callback;
        long itemId = this.itemId;
        switch (this.kind) {
            case 0:
                ObjectSet wishList = (ObjectSet) result;
                LazyValue holder = StoreManager.instanceHolder;
                // Kind 0 tolerates a null callback. The other kinds call it without a check, so
                // they need a non-null one.
                if (callback != null) {
                    // The id is boxed to Long so that contains can match Long elements; a boxed
                    // Integer would never be equal to them.
                    Long id = itemId;
                    callback.invoke(wishList.set.contains(id));
                }
                return;
            case 1:
                boolean booleanValue = ((Boolean) result).booleanValue();
                if (booleanValue) {
                    // The notification is posted before the callback runs and carries the item id
                    // wrapped in a LongValue. A false result posts nothing.
                    otNotificationCenter.Instance().PostNotification(null, "WISH_LIST_ITEM_ADDED", new LongValue(itemId));
                }
                callback.invoke(Boolean.valueOf(booleanValue));
                return;
            default:
                boolean booleanValue2 = ((Boolean) result).booleanValue();
                if (booleanValue2) {
                    otNotificationCenter.Instance().PostNotification(null, "WISH_LIST_ITEM_REMOVED", new LongValue(itemId));
                }
                callback.invoke(Boolean.valueOf(booleanValue2));
                return;
        }
    }
}
