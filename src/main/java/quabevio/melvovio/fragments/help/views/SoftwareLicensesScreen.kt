/*
 * Shows the software licenses page in an embedded WebView, under a top bar with a back arrow. Two
 * remembered states connect the parts: loading controls the spinner, and webView gives the Copy
 * All button access to the view. The AndroidView factory creates and configures the WebView, sets
 * a client, starts the load and then stores the view. When the page finishes loading, the client
 * clears loading and clicks every button labelled "copy". The button runs the same script on
 * request.
 */
package quabevio.melvovio.fragments.help.views

import android.annotation.SuppressLint
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The lint suppression covers the javaScriptEnabled setting below. JavaScript must be on for the
 * injected button-clicking scripts to run.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun SoftwareLicensesScreen(helpNavController: NavHostController) {
    // The top bar arrow and the system back gesture both pop helpNavController.
    val onBackPressed: () -> Unit = {
        helpNavController.popBackStack()
    }
    BackHandler { onBackPressed() }

    Scaffold(
        topBar = {
            BasicTopBarWithDivider(
                header = stringResource(id = R.string.about_legal),
                onBackPressed = onBackPressed
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(color = QuabeVioTheme.colors.otMainBackground)
        ) {
            // loading starts true and is only set to false in onPageFinished. Nothing sets it back
            // to true, so later page loads inside the WebView show no spinner.
            var loading by remember { mutableStateOf(true) }
            // Remembered state, set when the factory runs, so it survives recomposition and the
            // Copy All button can reach the view.
            var webView: WebView? by remember { mutableStateOf(null) }

            // Until the factory has run, webView is null, and the safe call makes a tap do
            // nothing. The script matches a button only when its trimmed, lowercased text is
            // exactly "copy". For example, " Copy " matches but "Copy text" does not. Passing a
            // null callback discards the script's result.
            Button(
                onClick = {
                    webView?.evaluateJavascript(
                        """
                            (function() {
                                document.querySelectorAll('button').forEach(function(btn) {
                                    const txt = btn.textContent || btn.innerText;
                                    if (txt.trim().toLowerCase() === 'copy') {
                                        btn.click();
                                    }
                                });
                            })();
                            """.trimIndent(),
                        null
                    )
                }
            ) { Text("Copy All") }

            // Show loading spinner while page is loading
            if (loading) {
                // The spinner sits centred between the Copy All button and the WebView, and
                // disappears once loading becomes false.
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                        .padding(16.dp)
                )
            }

            val url =
                "https://licenses.example/apps/Bible/licenses.html?product=Bible"

            // The factory runs when the AndroidView first enters composition. There is no update
            // block, so recompositions caused by loading changing do not reload the page.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    WebView(context).apply {
                        // domStorageEnabled gives the page localStorage and sessionStorage.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.loadsImagesAutomatically = true
                        // Blocks http subresources because the page is served over https.
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

                        // onPageFinished runs after each page load finishes in this WebView, so
                        // the copy script runs again after any later navigation too.
                        webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                // This write to Compose state triggers a recomposition that
                                // removes the spinner.
                                loading = false

                                // Clicks every "copy" button once the page has loaded
                                val js = """
                                (function() {
                                    const buttons = document.querySelectorAll('button');
                                    buttons.forEach(btn => { 
                                        const txt = btn.textContent || btn.innerText;
                                        if(txt.trim().toLowerCase() === 'copy') {
                                            btn.click()
                                        }
                                    });
                                })();
                            """.trimIndent()
                                // The script goes to the view passed to the callback, not to the
                                // remembered webView state, so it works even before that state is
                                // read.
                                view?.evaluateJavascript(js, null)
                            }
                        }

                        // The load starts before the view is stored in webView. The stored
                        // reference is only for later taps on the Copy All button.
                        loadUrl(url)
                        webView = this
                    }
                }
            )
        }
    }


}
