/*
 * Hosts a Quill page in a WebView inside an AndroidView and drives it through
 * quillStateModel.quillJavascriptInterface.callJSMethod, pushing theme colours, base size and font
 * family as JavaScript calls. The colour hex strings live in remembered state that is shared with
 * the web view factory, so the factory and the theme effect read the same values. The base size
 * and font effects send nothing until quillInitialized is true. The page URL depends on
 * enhancedNotesEnabled and is held in urlState together with a WebView reference, so it can be
 * reloaded. Loading, popup menu, character limit and link overlays are drawn over the web view
 * from editStateModel and quillStateModel flags.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.annotation.SuppressLint
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.QuillEditorStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toCSSHex
import quabevio.melvovio.util.ReadingModeUtils

// Builds the Quill note editor: keeps theme colours, base size and font family in sync with the
// web view and shows its overlays (loading, popup menu, character limit and outward link intent).
@SuppressLint("SetJavaScriptEnabled")
@Suppress("UNCHECKED_CAST")
@Composable
internal fun QuillEditor(
    editStateModel: NoteEditorStateModel,
    quillStateModel: QuillEditorStateModel,
    parentScrollState: ScrollState,
    topBarHeight: Float,
    topBarOffset: Offset,
    bgColor: Color = QuabeVioTheme.colors.otTertiaryBackground,
    caretColor: Color = QuabeVioTheme.colors.otMainForeground,
    textColor: Color = QuabeVioTheme.colors.otMainForeground,
    verseLinkColor: Color = QuabeVioTheme.colors.otAccentColor,
) {
    // The web view's height in dp comes from this value, so a new containerHeight in the state
    // model resizes the view on recomposition.
    val containerHeight = quillStateModel.containerHeight

    // The reading mode id is a key of the theme effect and is passed as the last setTheme
    // argument, but setTheme is only sent when one of the four hex strings has changed.
    val currentReadingMode =
        ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle().value.id

    // These holders are created once from the starting colours and handed to the factory, so the
    // factory sees whatever the effect below last wrote.
    val bgColorCssHex = remember { mutableStateOf(bgColor.toCSSHex()) }
    val caretColorCssHex = remember { mutableStateOf(caretColor.toCSSHex()) }
    val textColorCssHex = remember { mutableStateOf(textColor.toCSSHex()) }
    val verseLinkColorCssHex = remember { mutableStateOf(verseLinkColor.toCSSHex()) }

    // This also runs on first composition, but then every new hex equals its remembered value, so
    // no setTheme call is made until a colour actually changes.
    LaunchedEffect(
        bgColor,
        caretColor,
        textColor,
        verseLinkColor,
        currentReadingMode
    ) {
        val newBgColorCssHex = bgColor.toCSSHex()
        val newCaretColorCssHex = caretColor.toCSSHex()
        val newTextColorCssHex = textColor.toCSSHex()
        val newVerseLinkColorCssHex = verseLinkColor.toCSSHex()

        // The comparison is on CSS hex strings, so two colours that give the same hex string count
        // as unchanged.
        if (newBgColorCssHex != bgColorCssHex.value ||
            newCaretColorCssHex != caretColorCssHex.value ||
            newTextColorCssHex != textColorCssHex.value ||
            newVerseLinkColorCssHex != verseLinkColorCssHex.value) {

            // The stored values are updated before the call so the script string and the factory's
            // holders both carry the new colours.
            bgColorCssHex.value = newBgColorCssHex
            caretColorCssHex.value = newCaretColorCssHex
            textColorCssHex.value = newTextColorCssHex
            verseLinkColorCssHex.value = newVerseLinkColorCssHex

            // The four colours go in as quoted JavaScript strings, while the reading mode id is
            // inserted without quotes.
            quillStateModel.quillJavascriptInterface.callJSMethod("setTheme(\"${bgColorCssHex.value}\", \"${caretColorCssHex.value}\", \"${textColorCssHex.value}\", \"${verseLinkColorCssHex.value}\", ${currentReadingMode});")
        }
    }

    LaunchedEffect(
        editStateModel.baseSize
    ) {
        // If quill is not yet initialized the change is dropped here, and this effect only runs
        // again when baseSize changes again.
        if (quillStateModel.quillInitialized) {
            // setContainerHeight is passed as the follow-up of the setBaseSize call, so it is sent
            // after it rather than at the same time.
            quillStateModel.quillJavascriptInterface.callJSMethod("setBaseSize(${editStateModel.baseSize});") {
                quillStateModel.quillJavascriptInterface.callJSMethod("setContainerHeight();")
            }
        }
    }

    LaunchedEffect(
        editStateModel.fontFamilyEnum
    ) {
        if (quillStateModel.quillInitialized) {
            // The font name is wrapped in escaped quotes so the page receives it as a string
            // argument.
            quillStateModel.quillJavascriptInterface.callJSMethod("setFontFamily(\"${editStateModel.fontFamilyEnum.fontName}\");")
        }
    }

    BoxWithConstraints {
        // The box's maximum width is kept so the popup menu can position itself within the
        // available space.
        val maxWidth = this.maxWidth
        // The initial URL is computed once at first composition; later toggles of
        // enhancedNotesEnabled are handled by the effect after the AndroidView.
        val urlState = remember {
            mutableStateOf (
                if (editStateModel.enhancedNotesEnabled) {
                    "file:///android_asset/quill/enhancedNotes.html"
                } else {
                    "file:///android_asset/quill/regularNotes.html"
                }
            )
        }

        // This stays null until the factory creates the web view and stores it here.
        val webViewRef = remember { mutableStateOf<WebView?>(null) }

        val density = LocalDensity.current
        // Scrolls the parent scroll state so the cursor reported by quill stays visible.
        LaunchedEffect(quillStateModel.newCursorBounds) {
            scrollToCursorIfNeeded(quillStateModel, topBarHeight, topBarOffset, density, parentScrollState)
        }

        AndroidView(
            // The factory loads the page, sends the theme, size, font and start text once it has
            // finished, and keeps the web view so the effect below can load another page into it.
            factory = QuillWebViewFactory(
                editStateModel, webViewRef, urlState, quillStateModel,
                bgColorCssHex, caretColorCssHex, textColorCssHex, verseLinkColorCssHex,
                currentReadingMode
            ),
            modifier = Modifier
                .background(bgColor)
                .height(containerHeight.dp)
                .fillMaxWidth()
                .onGloballyPositioned(QuillEditorLocationListener(quillStateModel)))

        // This effect runs on first composition as well as on each toggle of enhancedNotesEnabled,
        // and it receives the same urlState and webViewRef that the factory uses.
        LaunchedEffect(editStateModel.enhancedNotesEnabled) {
            loadQuillUrl(urlState, editStateModel, webViewRef)
        }

        // The overlays are declared after the AndroidView in the same box, so they are drawn on
        // top of the editor.
        if (editStateModel.loading) {
            LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
        }
        if (quillStateModel.showTextSelectionContextMenu) {
            PopupMenu(
                quillStateModel.quillJavascriptInterface,
                quillStateModel.textSelectionRect,
                quillStateModel.copy,
                quillStateModel.cut,
                quillStateModel.paste,
                quillStateModel.selectAll,
                maxWidth
            )
        }
        // The warning appears only for positive values; zero or any negative value hides it.
        if (editStateModel.overCharLimit > 0) {
            MaxCharsExceeded(editStateModel.overCharLimit)
        }
        // The onOutwardUrlLinkShown callback is passed along with the link, so the overlay can
        // report back to the state model.
        if (editStateModel.showOutwardLinkIntent) {
            OutwardLinkIntent(editStateModel.outwardUrlLink, editStateModel.onOutwardUrlLinkShown)
        }
    }
}
