package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A DRM manifest opens a product offline only while its licence is active or its temporary licence runs. */
public class ProductStateCheckerTest
{
    @Test
    public void onlyActiveOrRunningLicencesOpenOffline()
    {
        long now = System.currentTimeMillis() / 1000L;
        ProductStateChecker manifest = new ProductStateChecker(42L, null, new ObjectList2(DRMLicenseRecord.class, new Object[] {
                new DRMLicenseRecord(1L, "a2V5", null, false, 0, 1),
                new DRMLicenseRecord(2L, "a2V5", new StoreInfoSyncer(new CalendarDate(now + 3600L, 0), false), false, 0, -1),
                new DRMLicenseRecord(3L, "a2V5", new StoreInfoSyncer(new CalendarDate(now - 3600L, 0), false), false, 0, -1),
                new DRMLicenseRecord(4L, "a2V5", null, false, 0, -1),
                new DRMLicenseRecord(5L, "a2V5", null, false, 0, 0) }));
        assertTrue("active", manifest.isAvailableOffline(1L));
        assertTrue("temporary, not yet expired", manifest.isAvailableOffline(2L));
        assertFalse("temporary, expired", manifest.isAvailableOffline(3L));
        assertFalse("temporary without its expiry", manifest.isAvailableOffline(4L));
        assertFalse("inactive", manifest.isAvailableOffline(5L));
        assertFalse("not in the manifest", manifest.isAvailableOffline(6L));
    }
}
