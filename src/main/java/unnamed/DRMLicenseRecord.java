package unnamed;

/**
 * One product's entry in a DRM license manifest: its content key, the expiry holder (a
 * StoreInfoSyncer whose target is the expiry date, null for none; failed marks a trial), whether
 * the copyright notice is shown inline, the violation policy and the install authorization (1
 * active, -1 temporary, 0 inactive or unknown).
 */
public final class DRMLicenseRecord extends ComparableObject {
    public final long productId;
    public final String encodedKey;
    public final StoreInfoSyncer expiration;
    public final boolean inlineCopyright;
    public final int status;
    public final int statusCode;

    public DRMLicenseRecord(long productId, String encodedKey, StoreInfoSyncer expiration, boolean inlineCopyright,
            int violationPolicy, int authorizationStatus) {
        this.productId = productId;
        this.encodedKey = encodedKey;
        this.expiration = expiration;
        this.inlineCopyright = inlineCopyright;
        this.status = violationPolicy;
        this.statusCode = authorizationStatus;
    }
}
