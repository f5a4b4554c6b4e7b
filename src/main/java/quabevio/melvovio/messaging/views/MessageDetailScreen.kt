/*
 * Shows one message in full: a top bar with its title, an image that can be tapped for video and
 * link messages, and an HTML body rendered in a WebView. MessageDetailScreen casts the message to
 * ReadableMessage, marks it read and picks its MessageTypeEnum, then hands taps to onImageClick
 * and the body to MessageWebView. MessageWebView prepends a CSS block built from theme colors and
 * loads the result as base64 data. Both link paths call markRead(3), store the message id and the
 * source "message" in otSessionStatus, and pass URLs that isValidOtUrl accepts to
 * UrlUtil.handleCustomUrl.
 */
package quabevio.melvovio.messaging.views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithDivider
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.fragments.video.VideoLauncher
import quabevio.melvovio.fragments.video.views.navigation.VideoScreenRoutes
import quabevio.melvovio.fullscreenAd.views.isValidOtUrl
import quabevio.melvovio.logging.CoreLogger
import quabevio.melvovio.messaging.data.MessageTypeEnum
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toCSSHex
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.url.UrlUtil

import core.otFoundation.logging.otSessionStatus

import unnamed.MarkerInterface
import unnamed.ReadableMessage

@Composable
fun MessageDetailScreen(
    message: MarkerInterface?,
    navController: NavHostController
) {
    // The system back gesture and the top bar arrow share this lambda, so both pop the same back
    // stack entry.
    val onBackPressed: () -> Unit = { navController.popBackStack() }

    BackHandler {
        onBackPressed()
    }

    val context = LocalContext.current
    val backgroundColor = QuabeVioTheme.colors.otLibraryBackground

    // The title is read from the "title" key; a null message or a null value yields an empty
    // header, and the cast is to the nullable type so a null message gets through it.
    Scaffold(
        topBar = {
            BasicTopBarWithDivider(
                header = (message as ReadableMessage?)?.data?.getString("title") ?: "",
                onBackPressed = onBackPressed
            )
        },
        containerColor = backgroundColor,
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // While message is null, only a spinner in the accent color is shown.
            if (message != null) {
                // mark the message as read
                if (!(message as ReadableMessage).isRead()) {
                    // This runs in the composition body, so it can run again on recomposition; the
                    // isRead check skips it for a message that already reports itself read.
                    message.markRead(2)
                }

                // Image and web body sit in one scrolling column and move together; the WebView
                // uses WRAP_CONTENT height so the column scrolls, not the page.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                ) {

                    val messageTypeEnum = MessageTypeEnum.getMessageTypeEnumFromMessage(message)

                    // Taps are enabled only for VIDEO and LINK; other types show the image but
                    // ignore taps.
                    Box(
                        modifier = Modifier.clickable(
                            enabled = messageTypeEnum == MessageTypeEnum.VIDEO || messageTypeEnum == MessageTypeEnum.LINK,
                            onClick = {
                                onImageClick(message, messageTypeEnum, context)
                            }
                        ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        MessageImage(message)
                    }

                    Spacer(modifier = Modifier.height(20.dp))

                    MessageWebView(message = message)
                }
            } else {
                LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
            }
        }
    }
}

/**
 * Renders the message's "html_text" in a WebView styled with theme colors and routes in-app links
 * to UrlUtil.
 */
@Composable
private fun MessageWebView(
    message: MarkerInterface
) {
    val html = (message as ReadableMessage).data.getString("html_text")
    // When getString yields null the block is skipped and no WebView is composed.
    html?.let {

        // Prepare the HTML with CSS styles
        val textColor = QuabeVioTheme.colors.otMessagesDetailTextColor.toCSSHex()
        val linkColor = QuabeVioTheme.colors.otAccentColor.toCSSHex()
        // The style block goes before the message HTML so paragraphs, h1, h2 and list items use
        // the theme text color, links use the accent color in bold, and images scale down to the
        // view width.
        val headersAndParagraphTags = "<style>img{display: inline;height: auto;max-width: 100%;} a{color:$linkColor; text-decoration:none; font-weight:bold;} p{color:$textColor;} h1{color:$textColor;} h2{color:$textColor;} li{color:$textColor;}</style>"
        val latestHtml = headersAndParagraphTags + html
        // loadData is given the base64 form with the "base64" encoding, so characters such as the
        // '#' in the CSS hex colors are not read as URL syntax.
        val base64 = Base64.encodeToString(latestHtml.toByteArray(), Base64.NO_PADDING)
        // hold error dialog state
        val showErrorDialog = remember { mutableStateOf(false) }
        // The reading mode is collected with the lifecycle; since the factory runs only once, the
        // WebView keeps the dark setting from the moment it was created.
        val webViewIsDark = ReadingModeThemeEnum.isDarkTheme(
            ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle().value
        )


        AndroidView(
            factory = { context ->
                // create and tweak the WebView once
                WebView(context).apply {
                    // A transparent background lets the Scaffold container color show behind the
                    // page.
                    setBackgroundColor(Color.TRANSPARENT)
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Configure WebView settings
                    settings.apply {
                        javaScriptEnabled = true
                        javaScriptCanOpenWindowsAutomatically = true
                        // Media in the message can start without a tap.
                        mediaPlaybackRequiresUserGesture = false
                    }
                    // Allow WebView to handle media
                    webChromeClient = WebChromeClient()

                    // On API 33 and up algorithmic darkening is used; below it forceDark is set
                    // instead. Both apply only when the view allows forced dark and reading mode
                    // is dark.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isForceDarkAllowed && webViewIsDark) {
                        settings.isAlgorithmicDarkeningAllowed = webViewIsDark
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && isForceDarkAllowed && webViewIsDark) {
                        settings.forceDark = WebSettings.FORCE_DARK_ON
                    }

                    // listen for load errors and intercept OT links
                    webViewClient = object : WebViewClient() {
                        // Any resource load error is logged under "MESSAGES" and raises the
                        // showErrorDialog flag.
                        override fun onReceivedError(
                            view: WebView?,
                            request: WebResourceRequest?,
                            error: WebResourceError?
                        ) {
                            val errMsg = error?.description?.toString() ?: "message error"
                            CoreLogger.LogMessage(errMsg, "MESSAGES", 4)
                            showErrorDialog.value = true
                        }

                        // Every link the user follows marks the message with markRead(3) before
                        // the URL is checked.
                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            request?.let {
                                val url = it.url.toString()
                                (message as ReadableMessage).markRead(3)
                                // Returning true cancels the WebView load because UrlUtil handles
                                // the URL; returning false lets the WebView load any other URL
                                // itself.
                                if (isValidOtUrl(url)) {
                                    otSessionStatus.Instance().LogStateForKeyAsString("store_linked_from_message_id", message.getId())
                                    otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "message")
                                    val urlUtil = UrlUtil(context)
                                    urlUtil.handleCustomUrl(url)
                                    return true
                                } else {
                                    return false
                                }
                            }
                            // With no request, the WebView goes ahead with its own loading.
                            return false
                        }
                    }
                }
            },
            update = remember(base64) {
                // only called when `base64` changes
                { wv: WebView ->
                    wv.loadData(base64, "text/html", "base64")
                }
            }
        )
    }
}

/**
 * Acts on a tap on the message image: VIDEO opens the fullscreen player, LINK opens the URL, and
 * other types do nothing.
 */
private fun onImageClick(
    message: MarkerInterface,
    messageTypeEnum: MessageTypeEnum,
    context: Context
) {
    if (messageTypeEnum == MessageTypeEnum.VIDEO) {
        (message as ReadableMessage).markRead(3)
        val videoUrl = message.data.getString("video_url")
        // The player route gets -1 as product id along with the URL from "video_url".
        VideoLauncher.launchVideoFullscreen(
            VideoScreenRoutes.VideoPlayerScreen.withArgs(
                videoProductId = -1,
                url = videoUrl
            ),
            context = context
        )
    } else if (messageTypeEnum == MessageTypeEnum.LINK) {
        (message as ReadableMessage).markRead(3)
        val url = message.data.getString("url")!!

        // Handle custom OT URLs inside the app
        if (isValidOtUrl(url)) {
            // The same two session keys are written here as in the WebView link handler, before
            // the URL goes to UrlUtil.
            otSessionStatus.Instance().LogStateForKeyAsString("store_linked_from_message_id", message.getId())
            otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "message")
            val urlUtil = UrlUtil(context)
            urlUtil.handleCustomUrl(url)
        }
        // Open other web links externally
        else if (url.startsWith("http://") || url.startsWith("https://")) {
            // Only http and https links leave the app; a URL such as "mailto:x" matches neither
            // branch and the tap does nothing.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                intent.resolveActivity(context.packageManager)
                // startActivity throws ActivityNotFoundException when no app can view the URL,
                // which the catch below turns into a log entry and a toast.
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {

                val errorMessage = e.message
                val stackTrace = e.stackTrace
                // The log entry holds the URL, the exception message and the stack trace, under
                // the same "MESSAGES" tag as WebView errors.
                CoreLogger.LogMessage(
                    "ActivityNotFoundException with outwardUrlLink: $url" + "\n" +
                            "$errorMessage" + "\n" + "$stackTrace",
                    "MESSAGES",
                    4
                )
                // The user sees only the generic error string from R.string.error.
                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
            }
        }
    }
}
