package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.reader.models.dataModels.OpenDocumentInWebView
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes.BibleWebView

// Opens the requested document in the parallel pane, either from its parsing
// history or from the document / location it carries.
internal suspend fun SplitWindowViewModel.openDocInSplit(
    openDoc: OpenDocumentInWebView
) {
    // Any exception from building the route or navigating is swallowed, so a failed open leaves
    // the pane where it was.
    try {
        val msgData = openDoc.parsingHistoryData
        // Parsing history takes priority and the route then gets no location, only the history's
        // document id.
        if (msgData != null) {
            parallelNavController?.navigate(
                BibleWebView.withArgs(
                    productId = msgData.contextProductId,
                    location = null,
                    parsingHistory = msgData
                )
            )
        } else {
            // The id falls back from the document to the location's product id, then to -1 when
            // neither is present.
            parallelNavController?.navigate(
                BibleWebView.withArgs(
                    productId = openDoc.doc?.GetObjectId() ?: openDoc.location?.productId ?: -1L,
                    location = openDoc.location,
                )
            )
        }

    } catch (e:Exception) {
        // navigation failures are ignored
    }
}
