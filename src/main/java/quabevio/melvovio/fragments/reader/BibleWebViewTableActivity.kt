/*
 * Shows one table from a product's document full screen with Compose. The product id and the
 * hyperlink text come from intent extras under the companion keys. If either is missing (id -1 or
 * no string), onCreate returns without setting content. A factory builds the view model from the
 * library document, the hyperlink and fixed arguments. Its reader state drives BibleWebViewTable,
 * which receives finish so it can close the activity.
 */
package quabevio.melvovio.fragments.reader

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import quabevio.melvovio.fragments.reader.view.BibleWebViewTable
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModelFactory
import quabevio.melvovio.themes.QuabeVioTheme
import com.melvovio.bible.BaseActivity
import core.otBook.library.otLibrary

class BibleWebViewTableActivity : BaseActivity() {

    companion object {
        const val TABLE_HYPERLINK_DATA = "tableHyperlinkData"
        const val PRODUCT_ID = "productID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 is the default when the extra is absent, so it serves as the missing-id marker
        // checked below.
        val productId = intent.getLongExtra(PRODUCT_ID, -1)
        val hyperlink = intent.getStringExtra(TABLE_HYPERLINK_DATA)
        if (hyperlink == null || productId == -1L) {
            return
        }
        setContent {
            // viewModel() keeps one instance for this activity across recompositions and
            // configuration changes, so the factory is only used to create it the first time.
            val viewModel: BibleWebViewViewModel = viewModel(
                factory = BibleWebViewViewModelFactory(
                    otLibrary.getInstance().getDocument(productId),
                    null,
                    6,
                    tableHyperLinkData = hyperlink
                )
            )
            QuabeVioTheme {
                Box(
                    modifier = Modifier
                        .background(QuabeVioTheme.colors.otMainBackground)
                        .safeDrawingPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The state is collected only while the lifecycle is at least STARTED, and
                    // each new value recomposes the table.
                    val state = viewModel.readerStateModel.collectAsStateWithLifecycle()
                    BibleWebViewTable(state.value, ::finish)
                }
            }
        }
    }
}
