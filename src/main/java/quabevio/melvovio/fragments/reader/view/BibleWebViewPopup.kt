package quabevio.melvovio.fragments.reader.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import quabevio.melvovio.common.TopBarWithBackArrow
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.models.stateModels.QuabeVioStateModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import unnamed.ParsingFragment

/**
 * The reader in a popup (a hyperlink, a cross reference, a parsing): the document's title over
 * its text. Back closes the popup; a tap on the title opens the shown place in the main window
 * when the popup was opened from it. The parsing history, if any, is opened by the view model
 * once the page has loaded.
 */
@Composable
fun BibleWebViewPopup(
    webViewData: WebViewDataModel?,
    readerStateModel: QuabeVioStateModel,
    parsingHistoryData: ParsingFragment?,
    launchedFromWindowId: Int,
    navController: NavHostController,
) {
    val coreInterface = webViewData?.readerCoreInterface ?: readerStateModel.readerCoreInterface
    val document = coreInterface.GetDocument()
    Column(modifier = Modifier.fillMaxSize()) {
        TopBarWithBackArrow(
            header = document?.GetTitle() ?: "",
            onBackPressed = { navController.popBackStack() },
            onHeaderClicked = {
                if (launchedFromWindowId == 1 && document != null) {
                    BibleWebViewRepo.openDocumentInMainWebView(document, coreInterface.GetCurrentStartLocation())
                    navController.popBackStack()
                }
            }
        )
        BibleWebViewComposable(readerStateModel)
    }
}
