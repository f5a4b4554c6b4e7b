package quabevio.melvovio.fragments.reader.view

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration

import quabevio.melvovio.fragments.reader.models.stateModels.QuabeVioStateModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Manages the web view and compose split window resizing for the reader.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun BibleSplitWindowWebView(readerStateModel: QuabeVioStateModel, splitWindowDragResizing: Boolean) {
    // Mod for webview: in Portrait allow single finger scrolling if split window is resizing
    val webViewPortraitModifier: Modifier = if(splitWindowDragResizing && LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT) {
        // Wrapping the web view in a vertical scroll lets a single finger scroll it in portrait
        // while the split window is being drag-resized.
        Modifier.verticalScroll(rememberScrollState())
    }else Modifier

    // Top-start alignment keeps the web view pinned to the top-left corner, so the landscape cover
    // below lays over it from the same origin.
    Box(modifier = webViewPortraitModifier, contentAlignment = Alignment.TopStart) {
        BibleWebViewComposable(readerStateModel)

        // In landscape, cover the web view with a surface while the split window is resizing
        if(splitWindowDragResizing && LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The surface fills the box and is drawn after the web view, so it hides the page
            // during landscape resizing. It uses the bottom bar background color.
            Surface(modifier = Modifier.fillMaxSize(), color = QuabeVioTheme.colors.composeBottomBarColors.backgroundColor) { }
        }
    }
}
