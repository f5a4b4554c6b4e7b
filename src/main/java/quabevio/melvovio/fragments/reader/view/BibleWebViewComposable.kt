/*
 * Hosts the reader's native BibleWebView inside Compose and connects the text-selection popup's
 * actions to highlight, note, saved-passage, copy, share, search, lookup, audio and paging flows.
 * AndroidView creates the view once, registers it with the state model and keeps it fed with the
 * measured size and current state model; layout coordinates go to BibleWebViewRepo per window id.
 * Selection data comes back from BibleWebViewRepo as a per-window flow, and the popup appears only
 * when the state model's flag is set and that flow carries selection info. Most actions open a
 * route through MainViewPopupRepo, and most then clear the core selection and hide the popup.
 * Saving a passage first checks for an existing bookmark at the selection start and, if one
 * exists, defers to a confirmation dialog that reuses createSavedPassage.
 */
package quabevio.melvovio.fragments.reader.view

import android.content.Context
import android.content.res.Configuration
import android.widget.Toast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.AnnotationsLauncher
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.AnnotationsUtil
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes
import quabevio.melvovio.fragments.copy.repo.CopyRepo
import quabevio.melvovio.fragments.copy.views.navigation.CopyScreenRoutes
import quabevio.melvovio.fragments.main.data.OpenMainViewPopup
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import quabevio.melvovio.fragments.reader.models.stateModels.QuabeVioStateModel
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.reader.view.popups.TextSelection
import quabevio.melvovio.fragments.search.views.navigation.SearchBookContentScreenRoutes
import quabevio.melvovio.fragments.split.repo.SplitWindowRepo
import quabevio.melvovio.fragments.study.views.navigation.ResourceGuideRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import quabevio.melvovio.util.ShareUtils
import quabevio.melvovio.util.TextUtils
import quabevio.melvovio.util.UIUtils

import core.otFoundation.analytics.AnalyticsParam

import unnamed.Annotation
import unnamed.DisplaySettings
import unnamed.HighlightColor
import unnamed.OtString
import unnamed.ReadingLocation
import unnamed.SettingsManager

const val READER_URL = "file:///android_asset/bundled/engine/webTextView.html"

/**
 * Composes the reader surface for one window: the web view filling the box, the selection popup
 * and duplicate-passage dialog over it, and a spinner while content loads. Every window-specific
 * lookup keys on readerStateModel.readerCoreInterface.windowId, converted to Int where
 * repositories and popup routes take an Int.
 */
@Suppress("LongMethod")
@Composable
fun BibleWebViewComposable(readerStateModel: QuabeVioStateModel) {
    // Read during composition because the AndroidView factory below is not a composable scope and
    // cannot read LocalDensity itself.
    val density = LocalDensity.current
    // size reported by onGloballyPositioned, used to create and update the webview
    val webViewSize = remember { mutableStateOf(IntSize.Zero) }
    // This colors object is the LaunchedEffect key below, so a theme switch reruns that effect.
    val mainStyles = QuabeVioTheme.colors
    val defaultBgColor = mainStyles.otMainBackground
    // Lets the effect below reach the native view; it stays null until the AndroidView factory has
    // run.
    val webViewReader = remember { mutableStateOf<BibleWebView?>(null) }

    // Reapplies the window background to the existing native view whenever the theme colors
    // change. On a run before the factory has created the view, the safe call makes this a no-op,
    // and the Compose background modifier paints the same resolved color behind it.
    LaunchedEffect(mainStyles) {
        // getBackgroundColor returns a HighlightColor; it is converted because
        // View.setBackgroundColor takes an int color.
        val bg = getBackgroundColor(readerStateModel.readerCoreInterface.windowId, defaultBgColor)
        webViewReader.value?.setBackgroundColor(bg.toNativeColor())
    }

    // Children stack in declaration order, so the popup, dialog and spinner declared after
    // AndroidView draw above it.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Applied through padding(vertical = ...), so paging mode inserts 10.dp at both top and
        // bottom, and scrolling mode inserts none.
        val readerSidePadding = if (readerStateModel.isPaging) 10.dp else 0.dp

        // in portrait paging mode, window 1 gets bottom padding while the split window is closed
        val webViewBottomPadding = remember {
            // Only a holder; its value is recomputed on every composition just below, so no
            // earlier result is kept.
            mutableStateOf(0.dp)
        }

        // Worked cases: paging, portrait, window 1 and split data with isOpen false give 42.dp.
        // The same with isOpen true gives 0.dp, and before the split-window flow emits, its
        // initial null also gives 0.dp. Landscape, scrolling mode or any other window id give
        // 0.dp. Each new emission of the split-window flow recomposes and recomputes this value.
        webViewBottomPadding.value =
            if (readerStateModel.isPaging && LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (readerStateModel.readerCoreInterface.windowId.toInt() == 1) {
                    (SplitWindowRepo().getSplitWindowData().collectAsStateWithLifecycle(null).value)?.let {
                        if (!it.isOpen) {
                            42.dp
                        } else {
                            0.dp
                        }
                    } ?: 0.dp
                } else {
                    0.dp
                }
            } else {
                0.dp
            }

        // The factory runs once for this slot, and later recompositions only run update. The view
        // is registered with the state model and stored in webViewReader before resize() is
        // evaluated in the page. On the first composition webViewSize is still IntSize.Zero,
        // because onGloballyPositioned has not fired yet. The measured size reaches the view later
        // through update.
        AndroidView(
            factory = { context ->
                val textView =
                    BibleWebView(
                        context,
                        readerStateModel,
                        webViewSize.value,
                        defaultBgColor,
                        density
                    )
                readerStateModel.setWebTextView(textView)
                webViewReader.value = textView
                textView.evaluateJavascript("resize();") {}
                textView
            },
            modifier = Modifier
                .background(getBackgroundColor(readerStateModel.readerCoreInterface.windowId, defaultBgColor).toColor())
                .fillMaxSize()
                .padding(vertical = readerSidePadding)
                .padding(bottom = webViewBottomPadding.value)
                .onGloballyPositioned { layoutCoordinates ->
                    if (layoutCoordinates.isAttached) {
                        // share the webview layout coordinates for this window
                        BibleWebViewRepo.updateWebViewLayoutCoordinates(
                            layoutCoordinates,
                            readerStateModel.readerCoreInterface.windowId.toInt()
                        )
                        // Writing the size to state triggers a recomposition, whose update block
                        // passes the new size and the current state model to the view. The
                        // isAttached check keeps a detached node from reporting coordinates.
                        webViewSize.value = layoutCoordinates.size
                    }
                },
            update = {
                it.readerStateModel = readerStateModel
                it.webViewSize = webViewSize.value
            },
        )

        // Per-window flow of web view data from BibleWebViewRepo. It is null when the repository
        // holds nothing for this window id, which leaves webViewData null and suppresses both the
        // popup and the duplicate dialog.
        val textSelection =
            BibleWebViewRepo.getWebViewDataForWindowId(readerStateModel.readerCoreInterface.windowId.toInt())?.collectAsStateWithLifecycle()
        val webViewData = textSelection?.value
        // Non-null holds the existing bookmark found by onSavePassage. It drives the confirmation
        // dialog below and is reset to null by that dialog's onDismiss.
        val showSavedPassageExistsDialog = remember { mutableStateOf<Annotation?>(null) }

        // All three must hold: the state model's flag, data for this window, and selection info in
        // that data. Because webViewData is a local val, the callbacks below read
        // textSelectionInfo without null checks.
        if (readerStateModel.showTextSelectionPopup && webViewData != null && webViewData.textSelectionInfo != null) {
            // Captured in composition because the callbacks below are plain lambdas that cannot
            // read LocalContext.
            val context = LocalContext.current
            // The callbacks read the live selection from readerCoreInterface and the captured
            // webViewData. onCreateHighlight sends the ids of highlights already under the
            // selection, or an empty array when highlightIds is null, and hides the popup without
            // clearing the selection. onSearch sends the trimmed selected text, or an empty
            // string, plus the document's object id, or -1 when there is no verse location data.
            // It targets webViewData.windowId.
            TextSelection(
                readerCoreInterface = readerStateModel.readerCoreInterface,
                windowId = readerStateModel.readerCoreInterface.windowId,
                info = webViewData.textSelectionInfo,
                scrollMode = readerStateModel.readerCoreInterface.GetScrollMode(),
                onDismiss = {
                    readerStateModel.onShowTextSelectionPopup(false)
                },
                webViewSize = webViewSize.value,
                onCreateHighlight = {
                    MainViewPopupRepo.openMainViewPopup(
                        OpenMainViewPopup(
                            AnnotationScreenRoutes.AnnotationCreateHighlightScreen.withArgs(
                                readerStateModel.readerCoreInterface.windowId.toInt(),
                                webViewData.textSelectionInfo.highlightIds?.filterIsInstance<Long>()?.toLongArray() ?: longArrayOf()
                            ),
                            readerStateModel.readerCoreInterface.windowId.toInt()
                        )
                    )
                    readerStateModel.onShowTextSelectionPopup(false)
                },
                onEditHighlight = {
                    webViewData.textSelectionInfo.highlightIds?.filterIsInstance<Long>()?.let { bookmarks ->
                        if (bookmarks.size > 1) {
                            // Entries of highlightIds that are not Long were dropped by
                            // filterIsInstance. So ids {5, 9} open this chooser, {5} goes to the
                            // edit branch below, and an empty or null list opens nothing. The
                            // selection is still cleared and the popup still closed in every case.
                            MainViewPopupRepo.openMainViewPopup(
                                OpenMainViewPopup(
                                    AnnotationScreenRoutes.AnnotationChooseHighlightScreen.withArgs(
                                        readerStateModel.readerCoreInterface.windowId.toInt(),
                                        bookmarks.toLongArray()
                                    ),
                                    readerStateModel.readerCoreInterface.windowId.toInt()
                                )
                            )
                        } else {
                            // With exactly one id, the edit screen opens directly on that
                            // annotation with type id 16.
                            if (bookmarks.size == 1) {
                                bookmarks.firstOrNull()?.let {
                                    // launch the edit annotation screen with the existing highlight id
                                    MainViewPopupRepo.openMainViewPopup(
                                        OpenMainViewPopup(
                                            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                                                annotationId = it,
                                                annotationTypeId = 16
                                            ),
                                            readerStateModel.readerCoreInterface.windowId.toInt()
                                        )
                                    )
                                }
                            }
                        }
                    }
                    readerStateModel.readerCoreInterface.ClearSelection()
                    readerStateModel.onShowTextSelectionPopup(false)
                },
                onSavePassage = {
                    val startPosition = readerStateModel.readerCoreInterface.GetSelectedStartPosition()
                    if (startPosition != null) {
                        // Looks up a bookmark at the selection's start word. The selection is not
                        // cleared on the duplicate branch, because the dialog below reads
                        // GetSelectedStartPosition and GetSelectedText again when it composes, and
                        // its onDismiss clears the selection.
                        val existingAnnotation = AnnotationsUtil.findExistingBookmark(startPosition.wordLocation)
                        if (existingAnnotation != null) {
                            // The dialog still shows after the popup is hidden a few lines later,
                            // because it is composed outside the popup's condition.
                            showSavedPassageExistsDialog.value = existingAnnotation
                        } else {
                            // Default display settings are used to extract the text that is stored
                            // with the new passage.
                            val options = DisplaySettings.createDefault()
                            val selectedText =
                                readerStateModel.readerCoreInterface.GetSelectedText(options)
                            createSavedPassage(
                                readerStateModel,
                                webViewData,
                                startPosition,
                                webViewData.textSelectionInfo.isVerseSelection,
                                selectedText,
                                context
                            )
                            // Cleared only after createSavedPassage, which still reads
                            // GetSelectedEndPosition from the core.
                            readerStateModel.readerCoreInterface.ClearSelection()
                        }
                        // Runs for both branches, but only when a start position exists; without
                        // one the popup stays open.
                        readerStateModel.onShowTextSelectionPopup(false)
                    }
                },
                onSearch = {
                    val options = DisplaySettings.createDefault()
                    val selectedText =
                        readerStateModel.readerCoreInterface.GetSelectedText(options)?.value?.trim()?.toString() ?: ""
                    val doc = webViewData.verseLocationWebViewData?.doc?.GetObjectId() ?: -1L

                    MainViewPopupRepo.openMainViewPopup(
                        OpenMainViewPopup(
                            SearchBookContentScreenRoutes.SearchBookContentScreen.withArgs(
                                startingSearchString = selectedText,
                                productId = doc
                            ),
                            webViewData.windowId
                        )
                    )
                    readerStateModel.readerCoreInterface.ClearSelection()
                    readerStateModel.onShowTextSelectionPopup(false)
                },
                onLookup = {
                    val options = DisplaySettings.createDefault()
                    val selectedText = readerStateModel.readerCoreInterface.GetSelectedText(options)
                    selectedText?.value?.let { value ->
                        val list = value.trim().split(" ").toMutableList()

                        // Worked cases after trimming and splitting on single spaces: "grace and
                        // peace" gives three words, so the full phrase is inserted first and the
                        // chooser receives ["grace and peace", "grace", "and", "peace"]. " grace "
                        // gives one word and opens related content with topic "grace".
                        val route = if (list.size > 1) {
                            list.add(0, value)
                            ResourceGuideRoutes.ChooseWordToLookup.withArgs(wordsToChoose = list)
                        } else if (list.size == 1) {
                            ResourceGuideRoutes.RelatedContentScreen.withArgs(topic = list.first())
                        } else {
                            // should never get here
                            ResourceGuideRoutes.RelatedContentScreen.withArgs()
                        }
                        // A route opens only when GetSelectedText returned a value; the selection
                        // is cleared and the popup hidden either way.
                        MainViewPopupRepo.openMainViewPopup(
                            OpenMainViewPopup(
                                route,
                                readerStateModel.readerCoreInterface.windowId.toInt()
                            )
                        )
                    }
                    readerStateModel.readerCoreInterface.ClearSelection()
                    readerStateModel.onShowTextSelectionPopup(false)
                },
                onNote = {
                    if (UIUtils.isTablet()) {
                        // Tablets open the note editor in the main-view popup, and phones go
                        // through AnnotationsLauncher with the context. Both pass annotationId -1L
                        // and type id 1, pick VERSE_CREATION or SELECTION_CREATION from
                        // isVerseSelection, and name the originating window. Only the popup is
                        // hidden afterwards; the selection stays in place.
                        MainViewPopupRepo.openMainViewPopup(
                            OpenMainViewPopup(
                                AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                                    annotationId = -1L,
                                    annotationTypeId = 1,
                                    optCreationEnum = if (webViewData.textSelectionInfo.isVerseSelection) {
                                        AnnotationCreationEnum.VERSE_CREATION
                                    } else {
                                        AnnotationCreationEnum.SELECTION_CREATION
                                    },
                                    optCreatingFromWindow = readerStateModel.readerCoreInterface.windowId
                                ),
                                readerStateModel.readerCoreInterface.windowId.toInt()
                            )
                        )
                    } else {
                        AnnotationsLauncher.launchAnnotationsScreenPhone(
                            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                                annotationId = -1L,
                                annotationTypeId = 1,
                                optCreationEnum = if (webViewData.textSelectionInfo.isVerseSelection) {
                                    AnnotationCreationEnum.VERSE_CREATION
                                } else {
                                    AnnotationCreationEnum.SELECTION_CREATION
                                },
                                optCreatingFromWindow = readerStateModel.readerCoreInterface.windowId
                            ),
                            readerStateModel.readerCoreInterface.windowId.toInt(),
                            context = context
                        )
                    }
                    readerStateModel.onShowTextSelectionPopup(false)
                },
                onCopy = {
                    if (webViewData.textSelectionInfo.isVerseSelection && webViewData.windowId != 3) {
                        // Verse selections in any window except id 3 open the copy-verse screen
                        // with first argument false; onShare opens the same route with true. The
                        // start and end verse locations passed here are null when the core reports
                        // no selected position.
                        MainViewPopupRepo.openMainViewPopup(
                            OpenMainViewPopup(
                                CopyScreenRoutes.CopyVerseScreen.withArgs(
                                    false,
                                    readerStateModel.readerCoreInterface.GetProductId(),
                                    readerStateModel.readerCoreInterface.GetSelectedStartPosition()?.verseLocation,
                                    readerStateModel.readerCoreInterface.GetSelectedEndPosition()?.verseLocation
                                ),
                                readerStateModel.readerCoreInterface.windowId.toInt()
                            )
                        )
                    } else {
                        // Non-verse selections, and any selection in window 3, are copied
                        // directly. The event is logged, then CopyRepo builds the text from the
                        // selection info, the document and the start and end word locations. The
                        // result goes to the clipboard with a short toast.
                        AnalyticsDelegate.logEvent(
                            "text_menu",
                            "copy",
                            AnalyticsParam("trigger", "selection"),
                            AnalyticsParam("product_id", readerStateModel.readerCoreInterface.GetProductId()),
                            AnalyticsParam("window_type", readerStateModel.readerCoreInterface.windowId)
                        )
                        val doc = readerStateModel.readerCoreInterface.GetDocument()
                        val startPosition = readerStateModel.readerCoreInterface.GetSelectedStartPosition()?.wordLocation
                        val endPosition = readerStateModel.readerCoreInterface.GetSelectedEndPosition()?.wordLocation
                        CopyRepo().getTextSelectionCopyText(
                            quabeVioCoreInterface = readerStateModel.readerCoreInterface,
                            selectionInfo = webViewData.textSelectionInfo,
                            doc = doc,
                            startLocation = startPosition,
                            endLocation = endPosition
                        ).let {
                            TextUtils.copyToClipboard(context, it)
                            Toast.makeText(
                                context,
                                context.getString(R.string.copied_text_to_clipboard),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    readerStateModel.readerCoreInterface.ClearSelection()
                    readerStateModel.onShowTextSelectionPopup(false)
                },
                onShare = {
                    if (webViewData.textSelectionInfo.isVerseSelection && webViewData.windowId != 3) {
                        // Same branch condition as onCopy, with true as the route's first
                        // argument.
                        MainViewPopupRepo.openMainViewPopup(
                            OpenMainViewPopup(
                                CopyScreenRoutes.CopyVerseScreen.withArgs(
                                    true,
                                    readerStateModel.readerCoreInterface.GetProductId(),
                                    readerStateModel.readerCoreInterface.GetSelectedStartPosition()?.verseLocation,
                                    readerStateModel.readerCoreInterface.GetSelectedEndPosition()?.verseLocation
                                ),
                                readerStateModel.readerCoreInterface.windowId.toInt()
                            )
                        )
                    } else {
                        // Non-verse selections, and any selection in window 3, put the plain
                        // selected text, or an empty string, on the clipboard and hand the same
                        // text to a share intent. The intent's third argument is true only for
                        // non-verse selections.
                        val options = DisplaySettings.createDefault()
                        val selectedText =
                            readerStateModel.readerCoreInterface.GetSelectedText(options)?.value ?: ""

                        // copy the text, and launch a share intent
                        TextUtils.copyToClipboard(context, selectedText)
                        val doc = readerStateModel.readerCoreInterface.GetDocument()
                        ShareUtils.createShareIntent(context, doc, !webViewData.textSelectionInfo.isVerseSelection, null, null, "", selectedText)
                    }
                    readerStateModel.readerCoreInterface.ClearSelection()
                    readerStateModel.onShowTextSelectionPopup(false)
                },
                onStartPageAt = {
                    val pos = readerStateModel.readerCoreInterface.GetSelectedStartPosition()
                    readerStateModel.readerCoreInterface.ChangeLocation(pos)
                    readerStateModel.readerCoreInterface.ClearSelection()
                    AnalyticsDelegate.logEvent(
                        "text_menu",
                        "start_page_at",
                        AnalyticsParam("trigger", "text_selection"),
                        AnalyticsParam("product_id", readerStateModel.readerCoreInterface.GetProductId()),
                        AnalyticsParam("window_type", webViewData.windowId)
                    )
                    readerStateModel.readerCoreInterface.ClearSelection()
                    readerStateModel.onShowTextSelectionPopup(false)
                },
                onListen = {
                    val audioLoc = it
                    val pos = readerStateModel.readerCoreInterface.GetSelectedStartPosition()?.verseLocation?.verse
                    if (pos != null) {
                        // Playback starts only when the selection start has a verse number. The
                        // product id comes from the audio location passed into onListen, not from
                        // the reader.
                        AudioPlayerFragment.launchPlayerInBackground(
                            context,
                            audioLoc.productId,
                            audioLoc,
                            pos,
                            true
                        )
                    }
                    readerStateModel.readerCoreInterface.ClearSelection()
                    readerStateModel.onShowTextSelectionPopup(false)
                },
            )
        }

        // a saved passage already exists at the selection start
        if (showSavedPassageExistsDialog.value != null) {
            // Re-reads the selection from the core. The dialog is composed only while both this
            // position and webViewData exist.
            val pos = readerStateModel.readerCoreInterface.GetSelectedStartPosition()
            if (webViewData != null && pos != null) {
                val options = DisplaySettings.createDefault()
                val selectedText = readerStateModel.readerCoreInterface.GetSelectedText(options)
                // Missing selection info counts as a non-verse selection.
                val isVerseSelection = webViewData.textSelectionInfo?.isVerseSelection ?: false
                ShowSavedPassageAlreadyExistsDialog(
                    savedPassage = showSavedPassageExistsDialog.value!!,
                    readerStateModel = readerStateModel,
                    webViewData = webViewData,
                    startLocation = pos,
                    isVerseSelection = isVerseSelection,
                    selectedText = selectedText,
                    onDismiss = {
                        showSavedPassageExistsDialog.value = null
                        readerStateModel.readerCoreInterface.ClearSelection()
                    }
                )
            }
        }

        // Declared last in the Box, so the spinner draws over the web view.
        if (readerStateModel.isLoadingContent) {
            LoadingSpinnerInBoxScope(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
        }
    }
}

/**
 * Confirms what to do when a saved passage already exists at the selection start. Create saves
 * another passage anyway through createSavedPassage, Edit opens the existing annotation with type
 * id 256, and Cancel only dismisses. Every button ends in onDismiss, which the caller uses to
 * reset the dialog state and clear the selection.
 */
@Composable
private fun ShowSavedPassageAlreadyExistsDialog(
    savedPassage: Annotation,
    readerStateModel: QuabeVioStateModel,
    webViewData: WebViewDataModel,
    startLocation: ReadingLocation,
    isVerseSelection: Boolean,
    selectedText: OtString?,
    onDismiss: () -> Unit
) {
    // With a verse location, dup_bookmark_prompt_2 is formatted with the title and the verse
    // reference; without one, dup_bookmark_prompt_1 gets only the title. The stringResource calls
    // inside let still run in composable scope.
    val verseLocation = savedPassage.verseLocation
    val bodyText: String =
        verseLocation?.let {
            stringResource(R.string.dup_bookmark_prompt_2).format(
                savedPassage.title,
                it.toDisplayString(true)
            )
        } ?: stringResource(R.string.dup_bookmark_prompt_1).format(savedPassage.title)
    // Captured for the Create button's click lambda, which runs outside composition.
    val context = LocalContext.current
    CustomAlertDialog(
        onDismiss = onDismiss,
        text = bodyText,
        onConfirmButton = {
            OTTextOnlyButton(
                buttonText = stringResource(R.string.create).uppercase(),
                textColor = QuabeVioTheme.colors.otMainForeground,
                onButtonClick = {
                    createSavedPassage(
                        readerStateModel,
                        webViewData,
                        startLocation,
                        isVerseSelection,
                        selectedText,
                        context
                    )
                    onDismiss()
                }
            )
        },
        onOptionalThirdButton = {
            OTTextOnlyButton(
                buttonText = stringResource(R.string.edit).uppercase(),
                textColor = QuabeVioTheme.colors.otMainForeground,
                onButtonClick = {
                    MainViewPopupRepo.openMainViewPopup(
                        OpenMainViewPopup(
                            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                                annotationId = savedPassage.GetObjectId(),
                                annotationTypeId = 256
                            ),
                            readerStateModel.readerCoreInterface.windowId.toInt()
                        )
                    )
                    onDismiss()
                }
            )
        },
        onDismissButton = {
            OTTextOnlyButton(
                buttonText = stringResource(R.string.cancel).uppercase(),
                textColor = QuabeVioTheme.colors.otMainForeground,
                onButtonClick = onDismiss
            )
        }
    )
}

/**
 * Builds a title, creates the passage through AnnotationsRepo, then opens its editor, or shows a
 * long toast if creation returned null. The end position is read from the core at call time, so
 * callers must still have a live selection.
 */
private fun createSavedPassage(
    readerStateModel: QuabeVioStateModel,
    webViewData: WebViewDataModel,
    startLocation: ReadingLocation,
    isVerseSelection: Boolean,
    selectedText: OtString?,
    context: Context
) {
    // Both conditions are needed for a reference title: a document with verse data but no
    // verseLocationWebViewData falls back to the selected text. When the chosen value is null, the
    // title becomes an empty OtString rather than null.
    val docTitle = (if (readerStateModel.readerCoreInterface.GetDocument()
        ?.HasVerseData() == true && webViewData.verseLocationWebViewData != null
    ) {
        // documents with verse data use the verse reference as the passage name
        startLocation.wordLocation.verseLocation.toDisplayString(false)
    } else {
        // otherwise the selected text is used
        webViewData.textSelectionInfo?.selectedText
    }) ?: OtString("")

    val savedPassage = AnnotationsRepo.createSavedPassage(
        startLocation,
        readerStateModel.readerCoreInterface.GetSelectedEndPosition(),
        docTitle,
        isVerseSelection,
        selectedText,
        readerStateModel.readerCoreInterface.GetDocument()
    )

    // The new passage opens straight in the edit screen with type id 256, the same route as the
    // duplicate dialog's Edit button.
    if (savedPassage != null) {
        MainViewPopupRepo.openMainViewPopup(
            OpenMainViewPopup(
                AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                    annotationId = savedPassage.GetObjectId(),
                    annotationTypeId = 256
                ),
                readerStateModel.readerCoreInterface.windowId.toInt()
            )
        )
    } else {
        Toast.makeText(
            context,
            context.getString(
                R.string.something_went_wrong
            ),
            Toast.LENGTH_LONG
        ).show()
    }
}

/**
 * Returns the background color for a window id, passing defaultColor to the settings manager as
 * the fallback.
 */
fun getBackgroundColor(windowId: Long, defaultColor: Color): HighlightColor {
    // color id to look up for each window type
    val id = when (windowId) {
        // Window id 1 maps to color id 402, ids 2 and 7 share 410, id 3 maps to 406, and any id
        // without a case falls to 443. What each id resolves to is decided by the settings
        // manager.
        1L -> 402

        2L, 7L -> 410

        3L -> 406

        // Window id 12 passes -1. When the default color is converted below, toInt truncates: a
        // channel of 0.5f gives 127.5 and becomes 127, while 1f gives 255.
        12L -> -1

        else -> 443
    }
    // Compose Color channels are floats in 0..1, scaled to the 0..255 components of HighlightColor.
    val color = HighlightColor((defaultColor.red * 255).toInt(), (defaultColor.green * 255).toInt(), (defaultColor.blue * 255).toInt(), (defaultColor.alpha * 255).toInt())
    // The settings manager receives the default color together with the id; the returned CoreColor is used
    // both for the webview's native background and for the Compose background behind it.
    return SettingsManager.getInstance().resolveColor(color, id)
}
