/*
 * Feeds account JSON through AccountSubscriptionSync.syncSubscriptions against the shared library
 * for account 42. It then checks the resulting LibraryProduct licenses: an owned product, one an
 * active subscription covers, and one of an expired subscription. The subscription helper builds
 * one subscription object listing a single product, and sync wraps the text as a 200 response.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;
import core.otBook.library.otLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The account response mirrored into the library: owned products, products a subscription
 * licenses, and products of an expired subscription, which stay closed.
 */
@RunWith(AndroidJUnit4.class)
public class LibraryProductStateTest {

    private static String subscription(long id, String status, long productId) {
        // billingId is 70 plus the id, so each subscription gets its own; only the id, the status
        // and the listed product vary.
        return "{\"id\": " + id + ", \"subscriptionProductId\": 9, \"billingId\": " + (70 + id) + ", \"name\": \"Plus\","
                + " \"status\": \"" + status + "\", \"source\": \"Google Play\", \"billingType\": \"monthly\","
                + " \"purchased\": \"2020-01-01T00:00:00Z\", \"expires\": \"2099-01-01T00:00:00Z\","
                + " \"products\": [{\"id\": " + productId + "}]}";
    }

    private static ProgressRecord sync(String json) {
        AccountSubscriptionSync sync = new AccountSubscriptionSync();
        sync.library = otLibrary.getInstance();
        // 42 is the account the response must name; the progress record comes back null when
        // nothing is synced.
        return sync.syncSubscriptions(new HttpResponse(new ManifestInputReader(json), 200), 42L, null);
    }

    @Test
    public void ownedLicensedAndExpiredProductsOpenAccordingly() {
        ProgressRecord record = sync("{\"account\": {\"id\": 42}, \"products\": [{\"id\": 7001}], \"subscriptions\": ["
                + subscription(1, "Active", 7002) + ", " + subscription(2, "Expired", 7003) + "]}");
        assertNotNull(record);

        DrmItemState owned = LibraryProduct.get(7001L).getLicense();
        assertTrue(((LibraryProduct) owned.item).ownsProduct());
        // Owned products report availability 1 and subscription-licensed ones 2; both can be
        // opened.
        assertEquals(1, owned.getAvailability());
        assertTrue(owned.canOpen());

        DrmItemState licensed = LibraryProduct.get(7002L).getLicense();
        assertEquals(2, licensed.getAvailability());
        assertEquals(1, licensed.getAggregateStatus());
        assertTrue(licensed.canOpen());

        DrmItemState expired = LibraryProduct.get(7003L).getLicense();
        assertFalse(((LibraryProduct) expired.item).ownsProduct());
        // The expired subscription leaves its product with no valid license, so it stays closed.
        assertNull(expired.getValidLicense());
        assertFalse(expired.canOpen());
    }

    @Test
    public void aResponseForAnotherAccountOrWithoutProductsChangesNothing() {
        // Account 41 does not match the 42 passed to sync, so nothing is stored and product 7101
        // never appears; a response without products also returns null.
        assertNull(sync("{\"account\": {\"id\": 41}, \"products\": [{\"id\": 7101}]}"));
        assertNull(sync("{\"account\": {\"id\": 42}}"));
        assertNull(LibraryProduct.get(7101L));
    }
}
