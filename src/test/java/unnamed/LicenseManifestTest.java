/*
 * Parses license manifests with LicenseParser.resolve into a ProductStateChecker. It checks how
 * each policy's drm block becomes a DRMLicenseRecord and whether a product may be used offline. A
 * top-level value that is not a JSON object gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The license manifest's per-product DRM records and what they allow offline. */
public class LicenseManifestTest {

    private static ProductStateChecker parse(String json) {
        return new LicenseParser().resolve(new ManifestInputReader(json));
    }

    @Test
    public void policiesBecomeRecordsThatDecideOfflineUse() {
        ProductStateChecker license = parse("{\"customerId\": 42, \"checkBack\": \"never\", \"policies\": ["
                + "{\"productId\": 5, \"key\": \"k5\", \"drm\": {\"violationPolicy\": \"block\", \"expires\": \"never\","
                + "  \"authorizedInstall\": {\"status\": \"active\"}}},"
                + "{\"productId\": 6, \"drm\": {\"violationPolicy\": \"prompt_then_block\", \"expires\": \"2001-01-01T00:00:00Z\","
                + "  \"authorizedInstall\": {\"status\": \"temporary\"}}},"
                + "{\"productId\": 7, \"drm\": {\"violationPolicy\": \"ignore\", \"authorizedInstall\": {\"status\": \"inactive\"}}},"
                + "{\"productId\": 8}]}");

        // customerId lands in the checker's productId field, and no metadata is set.
        assertEquals(42L, license.productId);
        assertNull(license.metadata);
        DRMLicenseRecord first = license.findStatusEntry(5);
        assertEquals("k5", first.encodedKey);
        // Install status active gives status 1, temporary 3, inactive 4, and a policy without a
        // drm block 0.
        assertEquals(1, first.status);
        assertEquals(1, first.statusCode);
        assertEquals(3, license.findStatusEntry(6).status);
        // statusCode is 1 for product 5, whose expires is never, and -1 for product 6, whose
        // expires value lies in the past.
        assertEquals(-1, license.findStatusEntry(6).statusCode);
        assertEquals(4, license.findStatusEntry(7).status);
        assertEquals(0, license.findStatusEntry(8).status);

        // Product 5, active and never expiring, may be used offline; product 6, temporary with a
        // past expiry, may not.
        assertTrue(license.isAvailableOffline(5));
        assertFalse(license.isAvailableOffline(6));
    }

    @Test
    public void aManifestThatIsNoJsonObjectGivesNoLicense() {
        assertNull(parse("[1, 2]"));
    }
}
