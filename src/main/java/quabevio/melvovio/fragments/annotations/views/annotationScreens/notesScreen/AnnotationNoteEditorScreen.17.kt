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
    topBarOffset: Long,
    bgColor: Color = QuabeVioTheme.colors.otTertiaryBackground,
    caretColor: Color = QuabeVioTheme.colors.otMainForeground,
    textColor: Color = QuabeVioTheme.colors.otMainForeground,
    verseLinkColor: Color = QuabeVioTheme.colors.otAccentColor,
) {
    val containerHeight = quillStateModel.containerHeight

    val currentReadingMode =
        ReadingModeUtils.instance.readingMode.collectAsStateWithLifecycle().value.id

    // The CSS hex colours are remembered so onPageFinished can send the current theme, and the
    // effect below can skip setTheme calls that would change nothing.
    val bgColorCssHex = remember { mutableStateOf(bgColor.toCSSHex()) }
    val caretColorCssHex = remember { mutableStateOf(caretColor.toCSSHex()) }
    val textColorCssHex = remember { mutableStateOf(textColor.toCSSHex()) }
    val verseLinkColorCssHex = remember { mutableStateOf(verseLinkColor.toCSSHex()) }

    // This effect runs on first composition too, but the colours then match the remembered values,
    // so no setTheme call is made until a colour actually changes.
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

        // All four colours are sent together, so one changed colour updates the remembered copy of
        // every colour.
        if (newBgColorCssHex != bgColorCssHex.value ||
            newCaretColorCssHex != caretColorCssHex.value ||
            newTextColorCssHex != textColorCssHex.value ||
            newVerseLinkColorCssHex != verseLinkColorCssHex.value) {

            bgColorCssHex.value = newBgColorCssHex
            caretColorCssHex.value = newCaretColorCssHex
            textColorCssHex.value = newTextColorCssHex
            verseLinkColorCssHex.value = newVerseLinkColorCssHex

            quillStateModel.quillJavascriptInterface.callJSMethod("setTheme(\"${bgColorCssHex.value}\", \"${caretColorCssHex.value}\", \"${textColorCssHex.value}\", \"${verseLinkColorCssHex.value}\", ${currentReadingMode});")
        }
    }

    LaunchedEffect(
        editStateModel.baseSize
    ) {
        // Before the page has finished loading, nothing is sent; onPageFinished applies the
        // current base size itself.
        if (quillStateModel.quillInitialized) {
            // The container height is recalculated in the callback so it runs only after the new
            // base size has been applied.
            quillStateModel.quillJavascriptInterface.callJSMethod("setBaseSize(${editStateModel.baseSize});") {
                quillStateModel.quillJavascriptInterface.callJSMethod("setContainerHeight();")
            }
        }
    }

    LaunchedEffect(
        editStateModel.fontFamilyEnum
    ) {
        // Same as the base size: onPageFinished sends the font family if the page is not ready
        // yet.
        if (quillStateModel.quillInitialized) {
            quillStateModel.quillJavascriptInterface.callJSMethod("setFontFamily(\"${editStateModel.fontFamilyEnum.fontName}\");")
        }
    }

    BoxWithConstraints {
        val maxWidth = this.maxWidth
        // This is remembered so the factory and the effect below agree on which page is loaded.
        val urlState = remember {
            mutableStateOf (
                if (editStateModel.enhancedNotesEnabled) {
                    "file:///android_asset/quill/enhancedNotes.html"
                } else {
                    "file:///android_asset/quill/regularNotes.html"
                }
            )
        }

        val webViewRef = remember { mutableStateOf<WebView?>(null) }

        val density = LocalDensity.current
        // Scrolls the parent scroll state so the cursor reported by quill stays visible.
        LaunchedEffect(quillStateModel.newCursorBounds) {
            // An empty list means no cursor has been reported, so nothing scrolls; otherwise only
            // the last reported bounds count.
            if (quillStateModel.newCursorBounds.isNotEmpty()) {
                val cursorBounds = quillStateModel.newCursorBounds[quillStateModel.newCursorBounds.size - 1]
                // 88 extra dp is the height of the popup menu.
                val cursorBottom = cursorBounds.bottom - topBarHeight + density.density * 88
                // For example, an offset of 0 and a viewport of 800 give 800, so the view scrolls
                // by 976 - 800 = 176 px.
                val visibleBottom = topBarOffset.toFloat() + parentScrollState.viewportSize
                if (cursorBottom > visibleBottom) {
                    parentScrollState.animateScrollTo(parentScrollState.value + (cursorBottom - visibleBottom).toInt())
                }
            }
        }

        AndroidView(
            factory = {
                WebView(it).apply {
                    this.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String) {
                            // This flag is set first so the effects above talk to quill directly
                            // from now on.
                            quillStateModel.quillInitialized = true
                            // With no pending content, the editor gets one empty paragraph.
                            if (quillStateModel.pendingContent.isEmpty()) {
                                view?.evaluateJavascript("setContentHTML('<p></p>');") {}
                            } else {
                                quillStateModel.setContentHTML(quillStateModel.pendingContent)
                                // Pending content is cleared once applied, so a later page load
                                // does not restore it again.
                                quillStateModel.pendingContent = ""
                            }

                            // The height is set only in the callback, after the base size has been
                            // applied.
                            view?.evaluateJavascript("setBaseSize(${editStateModel.baseSize});") { _ ->
                                view.evaluateJavascript("setContainerHeight();") { }
                            }
                            view?.evaluateJavascript("setFontFamily(\"${editStateModel.fontFamilyEnum.fontName}\");") {}
                            // This reads the remembered colour values when the page finishes, so a
                            // reload picks up the latest theme.
                            view?.evaluateJavascript("setTheme(\"${bgColorCssHex.value}\", \"${caretColorCssHex.value}\", \"${textColorCssHex.value}\", \"${verseLinkColorCssHex.value}\", ${currentReadingMode});") {}
                        }

                        fun handleVerseLink(view: WebView?, url: String?) : Boolean {
                            if (url == null) {
                                return false
                            }
                            // Returning false lets the WebView load the editor page itself.
                            if (url.startsWith("file:///android_asset/quill/quill.html")) {
                                return false
                            }
                            if (url.startsWith("https://verse-links.example/verse/")) {
                                // If the reference is not a whole number, false is returned and
                                // the WebView loads the URL as it is.
                                val reference = url.substring("https://verse-links.example/verse/".length).toIntOrNull() ?: return false
                                quillStateModel.onVerseLinkClick(reference)
                                return true
                            } else {
                                // Every other URL goes to the model and is kept out of the
                                // WebView, because true is returned.
                                quillStateModel.onUrlLinkClick(url)
                            }
                            return true
                        }

                        // This overload is used by older Android versions; the one below is used
                        // from N onwards. Both share one handler.
                        @Suppress("DEPRECATION")
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            return handleVerseLink(view, url)
                        }

                        @RequiresApi(Build.VERSION_CODES.N)
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            return handleVerseLink(view, request?.url?.toString())
                        }
                    }
                    this.settings.javaScriptEnabled = true
                    // Page scripts reach the interface under the name "Android".
                    this.addJavascriptInterface(quillStateModel.quillJavascriptInterface, "Android")
                    this.settings.mediaPlaybackRequiresUserGesture = false

                    this.loadUrl(urlState.value)
                    // The WebView is kept so the effect below can load a different page into it.
                    webViewRef.value = this
                }
            },
            modifier = Modifier
                .background(bgColor)
                .height(containerHeight.dp)
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    quillStateModel.topY = coordinates.positionInRoot().y
                    val bounds = coordinates.boundsInRoot()
                    quillStateModel.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom)
                })

        LaunchedEffect(editStateModel.enhancedNotesEnabled) {
            val newUrlState = if (editStateModel.enhancedNotesEnabled) {
                "file:///android_asset/quill/enhancedNotes.html"
            } else {
                "file:///android_asset/quill/regularNotes.html"
            }
            // The page is reloaded only when the notes mode has actually changed. On the first run
            // the URL matches the factory's URL, so the page is not loaded twice.
            if (newUrlState != urlState.value) {
                urlState.value = newUrlState
                webViewRef.value?.loadUrl(urlState.value)
            }
        }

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
        // The warning shows only for a positive count; zero or a negative count hides it.
        if (editStateModel.overCharLimit > 0) {
            MaxCharsExceeded(editStateModel.overCharLimit)
        }
        if (editStateModel.showOutwardLinkIntent) {
            OutwardLinkIntent(editStateModel.outwardUrlLink, editStateModel.onOutwardUrlLinkShown)
        }
    }
}
