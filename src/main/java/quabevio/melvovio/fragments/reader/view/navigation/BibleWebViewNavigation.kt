/*
 * Registers three navigation destinations: a popup Bible reader, a split-window Bible reader, and
 * a dialog saying the app must be updated to open a document. Both reader destinations use the
 * same route pattern, with path arguments for the product id and cross-reference source product id
 * and query arguments carrying JSON for the starting location and parsing history. Each decodes
 * those arguments, builds a BibleWebViewViewModel through its factory from the library document,
 * hands that view model to the caller through onViewModelChanged, and renders from its collected
 * reader state. The dialog looks a document up by id only to show its title, and it pops the back
 * stack when closed.
 */
package quabevio.melvovio.fragments.reader.view.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.EnterTransition
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import quabevio.melvovio.R
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.reader.view.BibleSplitWindowWebView
import quabevio.melvovio.fragments.reader.view.BibleWebViewPopup
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModelFactory
import quabevio.melvovio.themes.QuabeVioTheme
import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import java.util.Locale
import org.json.JSONObject
import unnamed.JsonObjectWrapper
import unnamed.ParsingFragment
import unnamed.ReadingLocation
import unnamed.StringFormatHelper

/**
 * windowId goes into the view model factory, while launchedFromWindowId and navController are only
 * passed on to BibleWebViewPopup.
 */
fun NavGraphBuilder.bibleWebViewPopup(
    windowId: Int,
    launchedFromWindowId: Int,
    onViewModelChanged: (viewModel: ViewModel) -> Unit,
    navController: NavHostController,
) {
    // These names serve both as placeholders in the route template and as bundle keys when reading
    // the arguments, so each pair must stay identical.
    val productIdArg = "productId"
    val locationIdArg = "startingLocationJson"
    val xRefSourceProductIdArg = "xRefSourceProductId"
    val parsingArg = "parsingHistoryData"
    // EnterTransition.None makes the popup appear without the NavHost's enter animation.
    composable(
        BibleWebViewRoutes.BibleWebView.route +
                "/{$productIdArg}/{$xRefSourceProductIdArg}" +
                "?$locationIdArg={$locationIdArg}" +
                "?$parsingArg={$parsingArg}",
        arguments =
            listOf(
                navArgument(productIdArg) {
                    type = NavType.LongType
                    nullable = false
                    defaultValue = -1L
                },
                navArgument(xRefSourceProductIdArg) {
                    type = NavType.LongType
                    nullable = false
                    defaultValue = -1L
                },
                navArgument(locationIdArg) {
                    type = NavType.StringType
                    nullable = false
                    defaultValue = ""
                },
                navArgument(parsingArg) {
                    type = NavType.StringType
                    nullable = false
                    defaultValue = ""
                },
                ),
        enterTransition = { EnterTransition.None }
    ) {
        val productId: Long = it.arguments?.getLong(productIdArg) ?: -1L
        val locationJsonString = it.arguments?.getString(locationIdArg) ?: ""
        val xRefSourceProductId = it.arguments?.getLong(xRefSourceProductIdArg) ?: -1L
        val parsingJsonString = it.arguments?.getString(parsingArg) ?: ""

        // The verse-JSON form is tried first, and the string is parsed again for ReadingLocation
        // only when fromVerseJson returns null. A non-empty string that is not valid JSON makes
        // the JSONObject constructor throw.
        val location =
            if (locationJsonString.isNotEmpty()) {
                otVerseLocation.fromVerseJson(JsonObjectWrapper(JSONObject(locationJsonString))) ?:
                ReadingLocation.fromJson(JsonObjectWrapper(JSONObject(locationJsonString)))
            } else {
                null
            }
        // As with the location, an empty string yields null parsing history and skips JSON
        // parsing.
        val parsingHistoryData = if (parsingJsonString.isNotEmpty()) {
            ParsingFragment.parseFromJson(JsonObjectWrapper(JSONObject(parsingJsonString)))
        } else {
            null
        }

        // The view model is scoped to the current ViewModelStoreOwner, so the factory is used only
        // the first time for that owner. Later recompositions get the existing instance back, and
        // the arguments decoded above are then not fed into it again.
        val viewModel =
            viewModel<BibleWebViewViewModel>(
                viewModelStoreOwner = LocalViewModelStoreOwner.current ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
                factory =
                    BibleWebViewViewModelFactory(
                        otLibrary.getInstance().getDocument(productId),
                        location,
                        windowId,
                        xRefSourceProductId,
                        parsingHistoryData = parsingHistoryData
                    ),
                extras = if (LocalViewModelStoreOwner.current is HasDefaultViewModelProviderFactory) {
                    (LocalViewModelStoreOwner.current as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
                } else {
                    CreationExtras.Empty
                }
            ).apply {
                // apply runs on every recomposition of this destination, so the caller is notified
                // again with the same instance each time, not only when the view model is created.
                onViewModelChanged(this)
            }
        // webViewData is nullable on the view model. When it is absent, the popup receives null
        // instead of a collected value.
        val webViewData = viewModel.webViewData?.collectAsStateWithLifecycle()
        BibleWebViewPopup(
            webViewData?.value,
            viewModel.readerStateModel.collectAsStateWithLifecycle().value,
            viewModel.parsingHistoryData,
            launchedFromWindowId,
            navController
    )
    }
}

/**
 * This has no navController parameter, unlike the popup; splitWindowDragResizing is forwarded
 * unchanged to BibleSplitWindowWebView.
 */
fun NavGraphBuilder.bibleWebViewSplitWindow(
    windowId: Int,
    splitWindowDragResizing: Boolean,
    onViewModelChanged: (viewModel: ViewModel) -> Unit
) {
    val productIdArg = "productId"
    val locationIdArg = "startingLocationJson"
    val xRefSourceProductIdArg = "xRefSourceProductId"
    val parsingArg = "parsingHistoryData"
    // No enterTransition is given here, so the NavHost's default transition applies, unlike the
    // popup destination.
    composable(
        BibleWebViewRoutes.BibleWebView.route +
                "/{$productIdArg}/{$xRefSourceProductIdArg}" +
                "?$locationIdArg={$locationIdArg}" +
                "?$parsingArg={$parsingArg}",
        arguments =
            listOf(
                navArgument(productIdArg) {
                    type = NavType.LongType
                    nullable = false
                    defaultValue = -1L
                },
                navArgument(xRefSourceProductIdArg) {
                    type = NavType.LongType
                    nullable = false
                    defaultValue = -1L
                },
                navArgument(locationIdArg) {
                    type = NavType.StringType
                    nullable = false
                    defaultValue = ""
                },
                navArgument(parsingArg) {
                    type = NavType.StringType
                    nullable = false
                    defaultValue = ""
                },
            )
    ) {
        // Decoding matches the popup destination: -1L and empty strings are the fallbacks when
        // arguments are missing.
        val productId: Long = it.arguments?.getLong(productIdArg) ?: -1L
        val locationJsonString = it.arguments?.getString(locationIdArg) ?: ""
        val xRefSourceProductId = it.arguments?.getLong(xRefSourceProductIdArg) ?: -1L
        val parsingJsonString = it.arguments?.getString(parsingArg) ?: ""
        val location =
            if (locationJsonString.isNotEmpty()) {
                otVerseLocation.fromVerseJson(JsonObjectWrapper(JSONObject(locationJsonString))) ?:
                ReadingLocation.fromJson(JsonObjectWrapper(JSONObject(locationJsonString)))
            } else {
                null
            }
        val parsingHistoryData = if (parsingJsonString.isNotEmpty()) {
            ParsingFragment.parseFromJson(JsonObjectWrapper(JSONObject(parsingJsonString)))
        } else {
            null
        }
        // The view model is created and reported the same way as in the popup, including the
        // repeated onViewModelChanged call on each recomposition.
        val viewModel =
             viewModel<BibleWebViewViewModel>(
                viewModelStoreOwner = LocalViewModelStoreOwner.current ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
                factory = BibleWebViewViewModelFactory(
                    otLibrary.getInstance().getDocument(productId),
                    location,
                    windowId,
                    xRefSourceProductId,
                    parsingHistoryData = parsingHistoryData
                ),
                 extras = if (LocalViewModelStoreOwner.current is HasDefaultViewModelProviderFactory) {
                     (LocalViewModelStoreOwner.current as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
                 } else {
                     CreationExtras.Empty
                 }
            ).apply {
                onViewModelChanged(this)
            }
        // Swallow back presses while the split window is shown
        BackHandler { }
        // The by delegate reads the collected state, so each new reader state recomposes the split
        // window.
        val readerState by viewModel.readerStateModel.collectAsStateWithLifecycle()
        BibleSplitWindowWebView(
            readerState,
            splitWindowDragResizing = splitWindowDragResizing,
        )
    }
}

/**
 * Only the product id is taken from the route, and it is used to name the document in the message.
 */
fun NavGraphBuilder.updateAppToOpenDocumentDialog(navController: NavHostController) {
    val productIdArg = "productId"

    composable(
        BibleWebViewRoutes.BibleAppNeedsToBeUpdatedToAccessDocument.route +
                "/{$productIdArg}",
        arguments =
            listOf(
                navArgument(productIdArg) {
                    type = NavType.LongType
                    nullable = false
                    defaultValue = -1L
                },
                ),
    ) {
        // The explicit -1L default in getLong covers a bundle that lacks the key.
        val productId = it.arguments?.getLong(productIdArg, -1L) ?: -1L
        // The lookup is skipped for -1L. For example, a missing id leaves libraryProduct null, so
        // the message ends in the separator space followed by an empty title.
        val libraryProduct = if (productId != -1L) {
            otLibrary.getInstance().getDocument(productId)
        } else {
            null
        }
        // Popping the back stack removes this dialog destination. The same lambda serves as the
        // dialog's dismiss action and the OK button's action.
        val dismiss: () -> Unit = { navController.popBackStack() }
        CustomAlertDialog(
            dismiss, stringResource(R.string.update_available),
            StringFormatHelper.concat(stringResource(R.string.library_update_required), " ", libraryProduct?.GetTitle() ?: ""),
            onConfirmButton = { OTTextOnlyButton(
                buttonText = stringResource(R.string.ok).uppercase(Locale.ROOT),
                fontSize = 16.sp,
                textColor = QuabeVioTheme.colors.otMainForeground,
                onButtonClick = dismiss
            ) }
        )
    }
}
