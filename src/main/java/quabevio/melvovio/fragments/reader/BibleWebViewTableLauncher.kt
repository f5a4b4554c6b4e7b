/*
 * Starts BibleWebViewTableActivity with the hyperlink data and product id as extras. The literal
 * keys match the activity's TABLE_HYPERLINK_DATA and PRODUCT_ID constants, which its onCreate
 * reads.
 */
package quabevio.melvovio.fragments.reader

import android.content.Context
import android.content.Intent

class BibleWebViewTableLauncher {
    fun launchSearchBookContentFullscreen(
        tableHyperLinkData: String,
        productId: Long,
        context: Context
    ) {
        val intent = Intent(context, BibleWebViewTableActivity::class.java)
        intent.putExtra("tableHyperlinkData", tableHyperLinkData)
        intent.putExtra("productID", productId)
        context.startActivity(intent)
    }
}
