/*
 * Opens a Bible web view for a verse link tapped in a note editor, and chooses how to show it from
 * the window that holds the editor. Inside a popup it navigates the given controller to the web
 * view route. In a split window or burger menu it asks the shared popup repository to open a popup
 * pointing at the link. In the activity it composes a targeted popup directly. Every branch builds
 * the route from the current document's object id, or -1 when no document is open, plus the verse
 * location.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.main.data.OpenMainViewPopupPointingToTarget
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.main.views.MainViewPopup
import quabevio.melvovio.fragments.main.views.ContentPopupWithTarget
import quabevio.melvovio.fragments.reader.view.navigation.BibleWebViewRoutes
import quabevio.melvovio.fragments.reader.view.popups.PopupPlacementEnum
import quabevio.melvovio.fragments.reader.view.popups.PopupSizePreferenceEnum
import quabevio.melvovio.themes.QuabeVioTheme
import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation

@Composable
internal fun NoteBibleWebViewPopup(
    scaffoldOffset: Offset,
    quillEditorOffset: Offset,
    quillEditorVisibleRect: Rect,
    verseLinkRect: Rect,
    verseLinkLoc: otVerseLocation,
    parentScrollState: Int,
    onBibleWebViewShown: () -> Unit,
    containingWindowEnum: ContainingWindowEnum,
    navController: NavHostController,
) {
    // Enum values not named below reach the empty else branch, which composes nothing and never
    // calls onBibleWebViewShown.
    when (containingWindowEnum) {
        ContainingWindowEnum.POPUP -> {
            // Keyed on Unit, this navigates once per entry into composition, so a later
            // recomposition with a different verseLinkLoc does not navigate again.
            LaunchedEffect(Unit) {
                onBibleWebViewShown()
                // The callback runs before navigation here, while the split-window branch calls it
                // after its request.
                navController.navigate(BibleWebViewRoutes.BibleWebView.withArgs(
                    productId = otLibrary.instance.currentDocument?.GetObjectId() ?: -1L,
                    location = verseLinkLoc
                ))
            }
        }

        ContainingWindowEnum.SPLIT_WINDOW,
        ContainingWindowEnum.BURGER_MENU -> {
            // The verse link rect is in dp; convert it to px and move it into the editor's coordinates
            val density = LocalDensity.current
            // Example: at density 2, a link rect of left 10, right 30, top 40, bottom 50 becomes
            // 20..60 by 80..100 px; translating by an editor offset of (5, 100) gives 25..65 by
            // 180..200, so the center is (45, 190).
            val targetCenter = with(density) {
                Rect(
                    left = verseLinkRect.left.dp.toPx(),
                    right = verseLinkRect.right.dp.toPx(),
                    top = verseLinkRect.top.dp.toPx(),
                    bottom = verseLinkRect.bottom.dp.toPx()
                )
            }.translate(quillEditorOffset).center
            // Like the popup branch, this call is wrapped in an effect keyed on Unit, so it runs
            // once while this branch stays in composition.
            LaunchedEffect(Unit) {
                // Only the request goes to the repository singleton; this composable draws nothing
                // in this branch.
                MainViewPopupRepo.openMainViewPopupPointingToTarget(
                    OpenMainViewPopupPointingToTarget(
                        BibleWebViewRoutes.BibleWebView.withArgs(
                            productId = otLibrary.instance.currentDocument?.GetObjectId() ?: -1L,
                            location = verseLinkLoc
                        ),
                        3,
                        targetCenter,
                        popupSizePreference = PopupSizePreferenceEnum.MAX_SIZE,
                    )
                )
                onBibleWebViewShown()
            }
        }

        ContainingWindowEnum.ACTIVITY -> {
            // The verse link rect is in dp; convert it to px and move it into the editor's coordinates
            val density = LocalDensity.current
            // This is the same conversion as the split-window branch, so any change to the
            // coordinate mapping has to be made in both.
            val targetCenter = with(density) {
                Rect(
                    left = verseLinkRect.left.dp.toPx(),
                    right = verseLinkRect.right.dp.toPx(),
                    top = verseLinkRect.top.dp.toPx(),
                    bottom = verseLinkRect.bottom.dp.toPx()
                )
            }.translate(quillEditorOffset).center

            // Unlike the other branches, the popup is composed inline and not inside a one-time
            // effect. It gets its own remembered nav controller, separate from navController, and
            // onBibleWebViewShown is passed both as MainViewPopup's finish and to
            // ContentPopupWithTarget.
            ContentPopupWithTarget(
                { popupCalc ->
                    MainViewPopup(
                        startDestination = BibleWebViewRoutes.BibleWebView.withArgs(
                            productId = otLibrary.instance.currentDocument?.GetObjectId() ?: -1L,
                            location = verseLinkLoc
                        ),
                        launchedFromWindowId = 1,
                        popupCalculations = popupCalc,
                        popupNavController = rememberNavController(),
                        finish = onBibleWebViewShown,
                    )
                },
                targetCenter,
                PopupPlacementEnum.UNKNOWN,
                PopupSizePreferenceEnum.MAX_SIZE,
                onBibleWebViewShown,
                QuabeVioTheme.colors.otPopupBackground
            )
        }

        else -> {}
    }
}
