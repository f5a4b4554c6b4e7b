/*
 * Holds a product id, a date and a list of license records, and answers per-product offline
 * availability from the first record whose productId matches.
 */
package unnamed;

public final class ProductStateChecker extends ComparableObject {
    public final long productId;
    public final CalendarDate metadata;
    public final ObjectList2 statusList;

    public ProductStateChecker(long productId, CalendarDate metadata, ObjectList2 statusList) {
        this.productId = productId;
        this.metadata = metadata;
        this.statusList = statusList;
    }

    /**
     * Linear scan: with duplicate ids the first record wins, and null means none matched.
     */
    public final DRMLicenseRecord findStatusEntry(long targetId) {
        for (DRMLicenseRecord status : (Iterable<DRMLicenseRecord>) this.statusList) {
            if (status.productId == targetId) {
                return status;
            }
        }
        return null;
    }

    /**
     * Status 1 is available. Status -1 is available only when there is an expiration holder whose
     * target is null or later than now in Unix seconds. An expiry equal to now counts as expired.
     * Any other status, or no record, is unavailable.
     */
    public final boolean isAvailableOffline(long targetId) {
        DRMLicenseRecord status = findStatusEntry(targetId);
        if (status != null) {
            int statusCode = status.statusCode;
            if (statusCode != 1) {
                if (statusCode != -1) {
                    return false;
                }
                StoreInfoSyncer syncer = status.expiration;
                if (syncer == null) {
                    return false;
                }
                CalendarDate expiry = (CalendarDate) syncer.target;
                if (expiry == null) {
                    return true;
                }
                CalendarDate now = new CalendarDate();
                if (expiry.toUnixSeconds() <= now.toUnixSeconds()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
