/*
 * Shows a web ad in a full-screen dialog and routes taps on its links. Nothing is composed unless
 * showDialog is true and url is non-null. Once the dialog is shown, onAdShow runs for the url and
 * a WebView loads the page. The WebView's client reports each navigated link to onAdLinkTapped.
 * For an app link accepted by isValidOtUrl, it passes the link to onLoadOtUrl and dismisses the
 * dialog; any other link is left to the WebView. The close button and the back key both call
 * onDismiss(true).
 */
package quabevio.melvovio.fullscreenAd.views

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Shows the ad page of [url] full screen while [showDialog] is true. A tapped link is reported to
 * [onAdLinkTapped]; an app link goes to [onLoadOtUrl] and closes the ad, any other link loads in
 * the ad's page. Closing by the button or the back key reports a user dismissal.
 */
@Composable
fun FullscreenAdComposable(
    showDialog: Boolean,
    url: String?,
    onDismiss: (Boolean) -> Unit,
    onAdShow: () -> Unit,
    onLoadOtUrl: (String) -> Unit,
    onAdLinkTapped: (String?) -> Unit,
) {
    if (!showDialog || url == null) {
        return
    }
    // Keyed on url, so recomposing with the same ad does not report another show, while a new url
    // does.
    LaunchedEffect(url) { onAdShow() }
    // usePlatformDefaultWidth = false lets the content fill the screen instead of the platform's
    // narrower dialog width.
    Dialog(
        onDismissRequest = { onDismiss(true) },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(modifier = Modifier.fillMaxSize().background(QuabeVioTheme.colors.otPopupBackground)) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                // A request without a url is left to the WebView.
                                val link = request?.url?.toString() ?: return false
                                onAdLinkTapped(link)
                                // Returning false lets the WebView load the link itself inside the
                                // ad.
                                if (!isValidOtUrl(link)) {
                                    return false
                                }
                                onLoadOtUrl(link)
                                onDismiss(true)
                                // Returning true stops the WebView from loading an app scheme that
                                // it cannot open.
                                return true
                            }
                        }
                        // loadUrl runs only in the factory, which builds this WebView once for the
                        // AndroidView.
                        loadUrl(url)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            IconButton(onClick = { onDismiss(true) }, modifier = Modifier.align(Alignment.TopEnd)) {
                Icon(Icons.Default.Close, contentDescription = null, tint = QuabeVioTheme.colors.otBlackOrWhiteB3)
            }
        }
    }
}
