/*
 * Parses single store JSON entries with Product.createFromJson and Feature.createFeatureFromJson,
 * and checks the values they expose. It covers string ids read as longs, form names mapped to
 * ProductFormEnum, and prices given back as strings. It also covers cover urls built from the id,
 * and ownership, free and availability flags that default to false. An entry without a numeric
 * productId must give null.
 */
package quabevio.melvovio.store.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/**
 * Store JSON entries ("product_results") parsed into Product, and the ownership, price and purchase
 * state they carry.
 */
public class StoreJsonParsingTest {

    @Test
    public void productEntryIsParsed() throws Exception {
        // productId and our_price are JSON strings, while list_price is a number; both prices must
        // come back as strings.
        Product product = Product.createFromJson(new JSONObject(
                "{\"productId\":\"16583\",\"title\":\"English Standard Version\",\"subtitle\":\"ESV\","
                        + "\"productForm\":\"ETEXT\",\"list_price\":29.99,\"our_price\":\"19.99\","
                        + "\"is_available\":true,\"textProductIds\":[\"16583\"]}"));

        assertEquals(16583L, product.getProductId());
        assertEquals("English Standard Version", product.getTitle());
        assertEquals("ESV", product.getSubtitle());
        // The form "ETEXT" maps to E_TEXT, and isAudio is false.
        assertEquals(ProductFormEnum.E_TEXT, product.getProductForm());
        assertEquals("29.99", product.getListPrice());
        assertEquals("19.99", product.getOurPrice());
        assertTrue(product.getIsAvailable());
        assertFalse(product.isAudio());
        assertEquals(Arrays.asList(16583L), product.getTextProductIds());
        // The cover URL is built from the product id with a .jpg name.
        assertEquals("https://cdn.bookshop.example/images/covers/16583.jpg", product.getCoverImageUrl());
    }

    @Test
    public void productIsUnpaidAndNotFreeUnlessTheStoreSaysSo() throws Exception {
        // A minimal entry: the lower-case "audio" form still counts as audio, and the missing
        // flags read as false.
        Product product = Product.createFromJson(new JSONObject("{\"productId\":\"42\",\"productForm\":\"audio\"}"));

        assertFalse(product.ownsProduct());
        assertFalse(product.isFree());
        assertFalse(product.getIsAvailable());
        assertTrue(product.isAudio());

        // owns_product and isFree are read straight from the entry.
        Product owned = Product.createFromJson(new JSONObject("{\"productId\":\"42\",\"owns_product\":true,\"isFree\":true}"));
        assertTrue(owned.ownsProduct());
        assertTrue(owned.isFree());
    }

    @Test
    public void bookSetsAreBundlesWithStackedCovers() throws Exception {
        // The "book_set" form makes a bundle, and its string ids become longs in the same order.
        Product set = Product.createFromJson(new JSONObject(
                "{\"productId\":\"900\",\"productForm\":\"book_set\",\"bundledIds\":[\"901\",\"902\"]}"));

        assertTrue(set.isBundle());
        assertEquals(Arrays.asList(901L, 902L), set.getBundleIds());
        // A set's cover uses the id with a _stack.png name instead of .jpg.
        assertEquals("https://cdn.bookshop.example/images/covers/900_stack.png", set.getCoverImageUrl());

        Product single = Product.createFromJson(new JSONObject("{\"productId\":\"901\"}"));
        assertFalse(single.isBundle());
        // With no productForm given, the form is UNKNOWN.
        assertEquals(ProductFormEnum.UNKNOWN, single.getProductForm());
    }

    @Test
    public void entryWithoutProductIdGivesNoProduct() throws Exception {
        // A missing id and a non-numeric id both give null instead of a product.
        assertNull(Product.createFromJson(new JSONObject("{\"title\":\"no id\"}")));
        assertNull(Product.createFromJson(new JSONObject("{\"productId\":\"abc\"}")));
    }

    @Test
    public void featureIsReadFromItsLevelEntry() throws Exception {
        // The level is passed in as an argument rather than read from the entry, and a new feature
        // is not expanded.
        Feature feature = Feature.createFeatureFromJson(2, new JSONObject(
                "{\"name\":\"Notes\",\"description\":\"Take notes\",\"image_url\":\"https://img.example/n.png\"}"));

        assertEquals(2, feature.getLevel());
        assertEquals("Notes", feature.getName());
        assertEquals("Take notes", feature.getDescription());
        assertEquals("https://img.example/n.png", feature.getImageUrl());
        assertFalse(feature.isExpanded());
    }
}
