/*
 * Each test builds a feed as a JSON string from the product and row templates, passes it to
 * StoreHomeFeedParser.parseFeed, and checks which rows survive and in what order. Every row shares
 * one product, so whether a row survives depends only on its type and its items.
 */
package quabevio.melvovio.store.loaders

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import quabevio.melvovio.store.data.FeaturedProducts
import quabevio.melvovio.store.data.ProductList

/**
 * The store home feed: rows in feed order, a bad row dropped without losing the others, and a feed
 * without rows refused.
 */
class StoreHomeFeedParserTest {

    private val product = """{"productId":"16583","title":"ESV","our_price":"19.99"}"""

    /**
     * The row's type is also used as its title, so a surviving row's title shows which input row
     * it came from; items default to an array holding the one product.
     */
    private fun row(type: String, items: String = "[$product]") =
        """{"type":"$type","title":"$type","see_all_target":"melvovio://store/list/1","items":$items}"""

    @Test
    fun rowsKeepTheirOrderAndBadRowsAreDropped() {
        // Of the six entries, the test expects the number 7, the row with no type, the banner_wall
        // row and the product_list with an empty items array to be dropped, leaving the first
        // featured row and the last product list.
        val feed = StoreHomeFeedParser().parseFeed(JSONObject(
            """{"rows":[${row("featured_products")}, 7, {"title":"no type"}, ${row("banner_wall")},
               ${row("product_list", "[]")}, ${row("product_list")}]}"""))!!

        assertEquals(2, feed.rows.size)
        assertTrue(feed.rows[0] is FeaturedProducts)
        val list = feed.rows[1] as ProductList
        assertEquals("product_list", list.title)
        // The JSON gives productId as the string "16583", and it is read back as the Long 16583.
        assertEquals(listOf(16583L), list.items.map { it.productId })
        assertEquals("melvovio://store/list/1", list.seeAllTarget.toString())
    }

    @Test
    fun featuredRowWithAProductWithoutIdIsDroppedAndTheFeedKept() {
        // The featured row holds one good product and one without a productId; the test expects
        // the whole row to go, not just that item, while the product list after it stays.
        val feed = StoreHomeFeedParser().parseFeed(JSONObject(
            """{"rows":[${row("featured_products", "[$product, {\"title\":\"no id\"}]")}, ${row("product_list")}]}"""))!!

        assertEquals(1, feed.rows.size)
        assertTrue(feed.rows[0] is ProductList)
    }

    @Test
    fun productListWithAnUnreadableProductIsDroppedAndTheFeedKept() {
        val items = """[$product, {"title":"no id"}]"""
        val feed = StoreHomeFeedParser().parseFeed(JSONObject(
            """{"rows":[${row("product_list", items)}, ${row("featured_products")}]}"""))!!

        // Comparing the list of classes checks the count and the order at once: only the featured
        // row remains.
        assertEquals(listOf(FeaturedProducts::class.java), feed.rows.map { it.javaClass })
    }

    @Test
    fun feedWithoutRowsIsRefusedButAnEmptyOneIsKept() {
        // A feed object without a rows key gives null, but an empty rows array gives a feed with
        // zero rows.
        assertNull(StoreHomeFeedParser().parseFeed(JSONObject("""{"items":[]}""")))
        assertEquals(0, StoreHomeFeedParser().parseFeed(JSONObject("""{"rows":[]}"""))!!.rows.size)
    }
}
