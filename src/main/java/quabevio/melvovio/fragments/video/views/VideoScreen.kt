/*
 * Shows a video full screen and picks the player from the URL's last dot-separated segment: a
 * native VideoView for MP4, otherwise a WebView. VideoScreen is the public entry point and hands
 * off to Video, which holds the loading and error flags, draws a back-arrow bar outside split
 * window, and overlays a spinner or an error dialog. The WebView reports page start, page finish
 * and main-frame failures through callbacks that set those flags. Once an error is set, the player
 * leaves composition, and both dismissing the dialog and pressing its button call onBackPressed.
 */
package quabevio.melvovio.fragments.video.views

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.graphics.Bitmap
import android.widget.MediaController
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.R
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fullscreenAd.views.isValidOtUrl
import quabevio.melvovio.logging.CoreLogger
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils
import java.util.Locale

@Composable
private fun Video(
    url: String,
    onBackPressed: () -> Unit,
    containingWindowEnum: ContainingWindowEnum
) {
    // Nothing here sets this back to false, so after a failure the player stays removed for as
    // long as this composition lives.
    val isError = remember { mutableStateOf(false) }
    // Starts true so the spinner shows before the WebView's first onPageStarted; the MP4 branch
    // clears it at once because VideoView gives no page callbacks here.
    val isLoading = remember { mutableStateOf(true) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = QuabeVioTheme.colors.otLibraryBackground),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // In split window no back arrow is drawn, so the error dialog is then the only control
            // on this screen that calls onBackPressed.
            if (containingWindowEnum != ContainingWindowEnum.SPLIT_WINDOW) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .background(color = QuabeVioTheme.colors.otLibraryBackground)
                        .absolutePadding(left = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        modifier = Modifier.clickable(
                            onClick = onBackPressed
                        ),
                        tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                    )
                }   //  ROW
            }
            if (!isError.value) {
                val extension = url.split(".").lastOrNull()
                if (extension != null && extension.contains("mp4")) {
                    // This writes state during composition; it is harmless because the value is
                    // already false after the first pass.
                    isLoading.value = false
                    VideoMP4View(url = url)
                } else {
                    VideoWebView(
                        url = url,
                        setLoading = { loading -> isLoading.value = loading },
                        onError = { isError.value = true }
                    )
                }
            }
        }   //  COLUMN

        // Drawn after the Column inside the Box, so the spinner sits on top of the player.
        if (isLoading.value) {
            LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
        }
        if (isError.value) {
            CustomAlertDialog(
                onDismiss = onBackPressed,
                title = stringResource(R.string.video_failed_to_play),
                text = stringResource(R.string.video_internet_connection_required),
                onConfirmButton = {
                    OTTextOnlyButton(
                        buttonText = stringResource(R.string.ok).uppercase(Locale.getDefault()),
                        textColor = QuabeVioTheme.colors.otMainForeground,
                        onButtonClick = onBackPressed
                    )
                }
            )
        }
    }   //  Box
}

@Composable
private fun VideoMP4View(url: String) {
    // The factory runs once when the view is created, and there is no update block, so a later url
    // value is not applied to a VideoView that already exists. Playback starts as soon as the view
    // is built.
    AndroidView(
        factory = { context ->
            VideoView(context).apply {
                setMediaController(MediaController(context))
                setVideoURI(Uri.parse(url))
                start()
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
fun VideoScreen(
    url: String,
    onBackPressed: () -> Unit,
    containingWindowEnum: ContainingWindowEnum
) {
    // The back action depends on the window: it is a no-op in split window and onBackPressed
    // elsewhere.
    BackHandler(enabled = false, onBack = if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) {
        { /* do nothing */ }
    } else {
        onBackPressed
    })
    Video(
        url = url,
        onBackPressed = onBackPressed,
        containingWindowEnum = containingWindowEnum
    )
}

@Composable
fun VideoWebView(
    url: String,
    setLoading: (Boolean) -> Unit,
    onError: () -> Unit
) {
    val context = LocalContext.current
    // The factory captures this dark-mode flag once, so a later change of reading mode does not
    // redo darkening on a WebView that already exists.
    val theme = ReadingModeThemeEnum.isDarkTheme(ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle().value)
    // The URL is loaded in update, which runs after factory, so the client below is installed
    // before the first load.
    AndroidView(
        factory = {
            @SuppressLint("SetJavaScriptEnabled")
            WebView(context).apply {
                // A transparent background lets the Box's theme colour show through until the page
                // paints.
                this.setBackgroundColor(0x00000000)
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                settings.javaScriptEnabled = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.mediaPlaybackRequiresUserGesture = false
                // From Android 13 (TIRAMISU) algorithmic darkening is used, and below it
                // forceDark; either applies only when the view allows force dark and the reading
                // mode is dark.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (this.isForceDarkAllowed && theme) {
                        settings.isAlgorithmicDarkeningAllowed = true
                    }
                } else {
                    if (this.isForceDarkAllowed && theme) {
                        settings.forceDark = WebSettings.FORCE_DARK_ON
                    }
                }
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Clears the spinner for each finished page, including pages reached
                        // through the navigations below.
                        setLoading(false)
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        // A new navigation, such as an allowed link, shows the spinner again until
                        // onPageFinished.
                        setLoading(true)
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        // When the error carries no description, a fixed tag is logged instead.
                        val errorMsg = error?.description?.toString() ?: "video_error"
                        CoreLogger.LogMessage(
                            errorMsg,
                            "VIDEO",
                            4
                        )
                        // Only a failed main-frame request raises the error dialog and stops
                        // playback; subresource failures are logged only.
                        if (request?.isForMainFrame == true) {
                            onError.invoke()
                        }
                    }

                    // Returning true stops the WebView from following any link by itself; only
                    // URLs that pass isValidOtUrl are loaded again explicitly, and all others are
                    // dropped silently.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        request?.let {
                            val urlStr = it.url.toString()
                            if (isValidOtUrl(urlStr)) {
                                this@apply.loadUrl(urlStr)
                            }
                        }
                        return true
                    }
                }
            }
        },
        update = { webView ->
            webView.loadUrl(url)
        },
        modifier = Modifier.fillMaxSize()
    )
}
