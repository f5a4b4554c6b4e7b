/*
 * Picks and draws the top bar for the resource guide area from the route of the top visible
 * back-stack entry and the runtime type of the passed view model. Each branch of the `when`
 * matches a route prefix, and the first three also need a matching view model type; a route that
 * matches no branch draws no toolbar here. Most back actions pop the `NavHostController`, but the
 * reader branch first lets the reader core step back through its own history. After the `when`,
 * `AnnotationSplitTopBar` always gets the same entries, model and controller, so both bars can be
 * composed together.
 */
package quabevio.melvovio.fragments.study.views

import android.os.Bundle
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.common.verseChooser.VerseChooserLauncher
import quabevio.melvovio.common.verseChooser.views.navigation.VerseChooserRoutes
import quabevio.melvovio.fragments.ImageFragment
import quabevio.melvovio.fragments.annotations.views.annotationScreens.splitScreen.AnnotationSplitTopBar
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import quabevio.melvovio.fragments.reader.viewModels.BibleWebViewViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentImageViewModel
import quabevio.melvovio.fragments.study.viewModels.RelatedContentPageViewModel
import quabevio.melvovio.fragments.study.views.navigation.ResourceGuideRoutes
import quabevio.melvovio.fragments.video.views.navigation.VideoScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ActivityManager
import core.otBook.library.otLibrary
import unnamed.ContentMediaItem
import unnamed.AppNavigator

@Composable
fun ResourceGuideTopBar(
    visibleEntries: List<NavBackStackEntry>,
    model: ViewModel?,
    controller: NavHostController?
){
    // The early return guards the `lastIndex` access below, which would throw on an empty list,
    // and it also skips `AnnotationSplitTopBar`.
    if (visibleEntries.isEmpty()) return
    // Composition locals can only be read during composition, so the context is captured here for
    // use inside the click lambda further down.
    val context = LocalContext.current
    // Only the last visible entry decides which bar is shown; any entries below it are ignored
    // here.
    val currentDestination = visibleEntries[visibleEntries.lastIndex].destination
    when {
        // Routes are matched with `startsWith`, so a route with arguments appended after the base
        // route still matches. `when` takes the first true branch, so branch order matters if one
        // base route is a prefix of another.
        currentDestination.route?.startsWith(ResourceGuideRoutes.RelatedContentScreen.route) == true
                && model is RelatedContentPageViewModel -> {
            val currentViewModel = model as RelatedContentPageViewModel

            // With a passed query, the title comes from the query itself; otherwise the generic
            // resource guide string is shown.
            val title = if (currentViewModel.checkPassedQuery) {
                currentViewModel.query.GetTitle()
            } else {
                stringResource(R.string.resource_guide)
            }

            // The back button appears when a query was passed or the topic is non-empty. For
            // example, with no query and topic "", there is no back button.
            RGToolbar(
                title = title,
                showBackButton = currentViewModel.checkPassedQuery || (currentViewModel.topic.length > 0),
                onBackPressed = {
                    controller?.popBackStack()
                },
                onTitleClick = null
            )
        }

        currentDestination.route?.startsWith(ResourceGuideRoutes.RelatedContentImageScreen.route) == true
                && model is RelatedContentImageViewModel -> {
            val currentViewModel = model as RelatedContentImageViewModel

            Surface (
                color = QuabeVioTheme.colors.otStyledBackground
            ){
                    // a blank title falls back to the title of the item's document
                    val title = currentViewModel.mediaItem?.GetTitle()?.ifBlank {
                        // This lambda only runs when `mediaItem` was non-null, so `!!` holds here.
                        // A missing location falls back to product id `0L`, and a null document
                        // lookup makes the title "" through the outer elvis.
                        otLibrary.getInstance().getDocument(currentViewModel.mediaItem!!.GetLocation()?.productId ?: 0L)?.GetTitle()
                    } ?: ""
                RGImageToolbar(title = title,
                            onBackPressed = {
                                    controller?.popBackStack()
                                },
                            onOpen = {
                                val mediaItem = currentViewModel.mediaItem

                                if (mediaItem is ContentMediaItem) {
                                    // Only `ContentMediaItem` instances open in the reader at
                                    // their location; other media item types make the tap do
                                    // nothing.
                                    controller?.navigate(
                                        BibleWebViewRoutes.BibleWebView.withArgs(
                                            productId = mediaItem.GetLocation()!!.productId,
                                            location = mediaItem.GetLocation()
                                        )
                                    )
                                }
                            },
                            onFullscreen = {
                                val mediaItem = currentViewModel.mediaItem

                                if (mediaItem is ContentMediaItem) {

                                    // The bundle carries the product id, the item title and the
                                    // item's manifest row resolved to a path within the document
                                    // content. It is handed to `ImageFragment` through
                                    // `OTFragmentActivity.launch` on the main activity.
                                    val customData = Bundle()
                                    val docID = mediaItem.GetLocation()!!.productId
                                    val docInfo = otLibrary
                                        .getInstance()
                                        .getDocumentInfo(docID)
                                    customData.putLong("ProductID", docID)
                                    customData.putString("Title",mediaItem.GetTitle())
                                    customData.putString(
                                        "Href",
                                        docInfo!!.getContent().resolveItemPath(mediaItem.queryManifestItemRow())
                                    )
                                    OTFragmentActivity.launch(
                                        ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                        ImageFragment::class.java,
                                        customData
                                    )
                                }
                            })
            }
        }

        currentDestination.route?.startsWith(BibleWebViewRoutes.BibleWebView.route) == true
                && model is BibleWebViewViewModel -> {
            val currentViewModel = model as BibleWebViewViewModel

            // If `webViewData` is null, `verseLocationData` is null too. Then the title is "", the
            // back action clears window 7's history and pops, and the chooser opens with product
            // id -1.
            val verseLocationData = currentViewModel.webViewData?.collectAsStateWithLifecycle()?.value
            // Orientation is read during composition because `LocalConfiguration` can't be read
            // inside the click lambda that passes it to the verse chooser.
            val orientation = LocalConfiguration.current.orientation
            // The title click opens the verse chooser at its picker route for window 7. It is
            // anchored at the center of the bounds passed to the callback, and falls back to
            // window 7 when no window id is known.
            RGToolbar(
                title = verseLocationData?.verseLocationWebViewData?.getVerseAsText() ?: "",
                showBackButton = true,
                onBackPressed = {
                    if (verseLocationData?.readerCoreInterface?.CanGoBack() == true) {
                        verseLocationData.readerCoreInterface.GoBack()
                    } else {
                        // Before popping, the navigation history of window 7 is cleared; 7 is the
                        // same number used below as the fallback window id.
                        AppNavigator.getInstance().clearHistoryEvents(7L)
                        controller?.popBackStack()
                    }
                },
                onTitleClick = {

                    val launcher = VerseChooserLauncher()
                    val route = VerseChooserRoutes.VerseChooserPickerRoute

                    val command = route.withArgs(
                        windowId = 7,
                        productId = verseLocationData?.verseLocationWebViewData?.doc?.GetObjectId() ?: -1
                    )

                    launcher.launchVerseChooser(
                        startDestination = command,
                        launchedFromWindowId = verseLocationData?.windowId ?: 7,
                        verseChooserOffset = it.center,
                        orientation = orientation,
                        context = context
                    )
                }
            )
        }

        // The video player branch matches on route alone, whatever the model type, and shows no
        // title.
        currentDestination.route?.startsWith(VideoScreenRoutes.VideoPlayerScreen.route) == true -> {
            RGToolbar(
                title = null,
                showBackButton = true,
                onBackPressed = {
                    controller?.popBackStack()
                },
                onTitleClick = null
            )
        }

        // The lookup screen shows a fixed title, no back button and an empty back action.
        currentDestination.route?.startsWith(ResourceGuideRoutes.LookupScreen.route) == true -> {
            RGToolbar(
                title = stringResource(R.string.lookup),
                showBackButton = false,
                onBackPressed = {},
                onTitleClick = null
            )
        }
    }
    // This runs for every non-empty entry list, after whichever toolbar above was drawn, or none.
    AnnotationSplitTopBar(visibleEntries = visibleEntries, model = model, controller = controller)
}
