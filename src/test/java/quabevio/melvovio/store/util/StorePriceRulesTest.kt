package quabevio.melvovio.store.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.R
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.store.data.Product

/**
 * The prices and product filters of the store lists: Play's price replaces the feed's, a product
 * Play has no price for offers "Buy", no strike-out price without a known store currency, and the
 * audio / book filter.
 */
@RunWith(AndroidJUnit4::class)
class StorePriceRulesTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun product(id: Long, form: String) =
        Product.createFromJson(JSONObject("""{"productId":"$id","productForm":"$form","our_price":"19.99","list_price":"29.99"}"""))!!

    @Test
    fun playPriceReplacesTheFeedPriceElseBuyIsOffered() {
        val priced = product(16583, "ETEXT")
        val unpriced = product(18112, "ETEXT")
        AmazonAndGooglePlayPriceTracker.instance.setPricesForProductDetails(mapOf(16583L to "$24.99"))

        StoreUtils.updatePricesAndRequestMissing(context, listOf(priced, unpriced))

        assertEquals("$24.99", priced.ourPrice)
        assertEquals(context.getString(R.string.library_item_buy), unpriced.ourPrice)
        // the store's currency is not known yet: no crossed-out list price
        assertFalse(StoreUtils.showStrikeoutPrice(priced.listPrice, "19.99"))
    }

    @Test
    fun audioAndBookFiltersKeepTheirForms() {
        val book = product(1, "ETEXT")
        val audio = product(2, "audio")
        val all = listOf(book, audio)
        assertEquals(all, StoreUtils.getFilteredList(context, all))

        StoreUtils.setAudioFilter(context, StoreUtils.AUDIO)
        assertEquals(listOf(audio), StoreUtils.getFilteredList(context, all))
        StoreUtils.setAudioFilter(context, StoreUtils.BOOKS)
        assertEquals(listOf(book), StoreUtils.getFilteredList(context, all))
    }
}
