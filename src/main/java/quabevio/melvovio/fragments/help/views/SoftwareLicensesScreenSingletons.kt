/*
 * Shows the bundled license HTML page in a WebView embedded in Compose and restyles it with the
 * current theme colors. The theme colors are turned into CSS hex strings during composition. The
 * WebViewClient captures them and injects them as CSS variables once the page finishes loading.
 * Navigation to the license page itself stays inside the WebView, while every other link is handed
 * to an external app through a view intent. Load errors and missing handlers are logged.
 */
package quabevio.melvovio.fragments.help.views

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import quabevio.melvovio.R
import quabevio.melvovio.logging.CoreLogger
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toCSSHex
import kotlin.text.trimIndent

/**
 * Composable lambdas of the software licenses screen that capture nothing, each created once.
 */
internal object SoftwareLicensesScreenSingletons {
    val lambda_1: @Composable (PaddingValues) -> Unit = { paddingValues: PaddingValues ->
        val licenseUrl = "file:///android_asset/legal/license.html"
        val context = LocalContext.current
        val bgColor = QuabeVioTheme.colors.otLibraryBackground.toCSSHex()
        val textColor = QuabeVioTheme.colors.otMainForeground.toCSSHex()
        AndroidView(
            factory = {
                val webViewClient = object : WebViewClient() {
                    // Runs after each page load and sets the page's link, background and text CSS
                    // variables through a javascript: URL. This only works because JavaScript is
                    // enabled on the WebView below; the link color is a fixed value, not a theme
                    // color.
                    override fun onPageFinished(view: WebView, url: String) {
                        // Apply the theme colors to the loaded page
                        view.loadUrl(
                            ("javascript:(function() { \n                                        const rootElement = document.documentElement;\n                                        rootElement.style.setProperty(\"--link-color\", \"#77aa3c\");\n                                        rootElement.style.setProperty(\"--bg-color\", \""
                                + bgColor
                                + "\");\n                                        rootElement.style.setProperty(\"--text-color\", \""
                                + textColor + "\");\n                                    })()").trimIndent()
                        )
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?,
                    ) {
                        // A null error or null description is logged as an empty message.
                        CoreLogger.LogMessage(error?.description?.toString() ?: "", "legal_screen", 4)
                    }

                    // Returning false lets the WebView load the URL itself. Returning true means
                    // the request was handled here and the WebView stays on the current page.
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        if (request != null) {
                            // Only an exact string match with the asset URL stays in the WebView;
                            // any variation, such as an added fragment or query, takes the
                            // external path.
                            if (request.url.toString() == licenseUrl) {
                                return false
                            }
                            // Any other link opens outside the app
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = request.url
                                intent.resolveActivity(context.packageManager)
                                context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                // A missing handler is logged and shown as a long toast. The
                                // method still returns true, so the WebView does not navigate
                                // either.
                                CoreLogger.LogMessage(
                                    "ActivityNotFoundException with outwardUrlLink: Legal " + request.url + "\n" + e.message + "\n" + e.stackTrace,
                                    "legal_screen",
                                    4,
                                )
                                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
                            }
                        }
                        // Also reached when the request is null, in which case nothing is loaded
                        // at all.
                        return true
                    }
                }
                WebView(it).apply {
                    // Transparent, so the area under and around the page keeps the screen's own
                    // background instead of the WebView default.
                    setBackgroundColor(Color.TRANSPARENT)
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    this.webViewClient = webViewClient
                    isVerticalScrollBarEnabled = true
                    isHorizontalScrollBarEnabled = true
                    settings.javaScriptEnabled = true
                    loadUrl(licenseUrl)
                }
            },
            modifier = Modifier.padding(paddingValues).padding(top = 10.dp).fillMaxSize(),
        )
    }
}
