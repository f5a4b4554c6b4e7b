/*
 * Renders the messages list screen with Jetpack Compose. MessageListScreen reads a
 * MessageListStateModel and shows one of four bodies under a top bar that has back and settings
 * actions. The consent check runs first, so NoConsent replaces any loaded messages. Otherwise a
 * non-empty list becomes a LazyColumn of MessageItem cards, each built from MessageImage plus a
 * title and text read from the message data. An empty list or disabled messages show NoMessages,
 * and a null list with messages enabled shows a spinner. All navigation goes through the one
 * NavHostController passed in, and every message is cast to ReadableMessage.
 */
package quabevio.melvovio.messaging.views

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.messaging.data.MessageListStateModel
import quabevio.melvovio.messaging.data.MessageTypeEnum
import quabevio.melvovio.messaging.views.navigation.MessagesScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.melvovio.bible.ui.settings.Settings
import unnamed.MarkerInterface
import unnamed.ReadableMessage

/**
 * Shows a message's image cropped to a fixed aspect ratio, so its height follows the available
 * width, and adds a centered play icon when the message counts as a video.
 */
@Composable
fun MessageImage(message: MarkerInterface) {
    // The caller must pass a ReadableMessage, or this cast throws; the image URL comes from the
    // "image_url" entry of its data.
    val m = (message as ReadableMessage)

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(m.data.getString("image_url"))
                .build(),
            contentDescription = null,
            modifier = Modifier
                .aspectRatio(1.7777778f),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop,
        )
        // Only the VIDEO type gets the overlay; every other type shows the bare image.
        val messageTypeEnum = MessageTypeEnum.getMessageTypeEnumFromMessage(m)
        if (messageTypeEnum == MessageTypeEnum.VIDEO) {
            // Modifier.align overrides the Box's TopStart alignment, so the icon sits over the
            // image's center.
            Icon(
                painter = painterResource(id = QuabeVioTheme.icons.otPlayVideoBubbleIcon),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center),
                tint = QuabeVioTheme.colors.otPlayBubbleIconColor
            )
        }
    }
}


/**
 * Draws one message as an elevated card of image, bold one-line title and up to three lines of
 * body text; the whole card calls onMessageClicked when tapped.
 */
@Composable
internal fun MessageItem(message: MarkerInterface, onMessageClicked: () -> Unit) {
    // clickable comes before padding in the chain, so the 4dp side padding is part of the tap
    // area. All four card colors are the same theme color, which is why each Text below sets its
    // own color rather than using the card's content color.
    Card(
        modifier = Modifier
            .clickable(onClick = onMessageClicked)
            .padding(horizontal = 4.dp),
        colors = CardColors(
            containerColor = QuabeVioTheme.colors.otWhiteOrBlack,
            contentColor = QuabeVioTheme.colors.otWhiteOrBlack,
            disabledContentColor = QuabeVioTheme.colors.otWhiteOrBlack,
            disabledContainerColor = QuabeVioTheme.colors.otWhiteOrBlack
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 5.dp)
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MessageImage(message = message)
            Spacer(modifier = Modifier.height(20.dp))
            // Cast again because MessageImage keeps its cast local; a message that is not a
            // ReadableMessage fails here or in MessageImage.
            val m = (message as ReadableMessage)
            // A null title becomes empty text, so the row and its spacing are still drawn.
            val title = m.data.getString("title") ?: ""
            Text(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = title,
                color = QuabeVioTheme.colors.otAccentColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(10.dp))
            // The body falls back to empty text the same way, and anything past three lines is cut
            // with an ellipsis.
            val text = m.data.getString("text") ?: ""
            Text(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = text,
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 14.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}

/**
 * Top-level screen: builds the top bar and chooses the body from the state model on every
 * recomposition.
 */
@Composable
fun MessageListScreen(messagesStateModel: MessageListStateModel,
                      navController: NavHostController) {
    // Back pops one entry off the navigation stack rather than navigating to a fixed route.
    val onBackPressed: () -> Unit = { navController.popBackStack() }
    Scaffold(
        topBar = {
            quabevio.melvovio.common.BasicTopBarWithDividerAndActionButton(
                    header = stringResource(id = R.string.messages),
                    onBackPressed = onBackPressed,
                    actionButton = {
                        Icon(
                                imageVector = Icons.Default.Settings,
                                contentDescription = stringResource(id = R.string.settings),
                                modifier = Modifier
                                        .absolutePadding(left = 0.dp, top = 0.dp, right = 16.dp, bottom = 0.dp)
                                        .size(24.dp)
                                        .clickable { navController.navigate(MessagesScreenRoutes.MessageSettingsScreen.route) }
                                        .align(Alignment.CenterEnd),
                                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                        )
                    }
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // A consent value of 1 takes priority over every other state, including a loaded list.
            val noConsent = messagesStateModel.consent == 1
            if (noConsent) NoConsent()
            else {
                val messages = messagesStateModel.messages
                // The branches below resolve as follows: a list with items shows the list even if
                // messagesEnabled is false; an empty list, or disabled messages with a null list,
                // shows NoMessages; a null list with messages enabled falls through to the
                // spinner. For example, messages = null and messagesEnabled = true gives the
                // spinner, while messages = null and messagesEnabled = false gives NoMessages.
                if (messages != null && messages.isNotEmpty()) {
                    LazyColumn{
                        // Each message id is the item key, so ids must be distinct, as LazyColumn
                        // rejects duplicate keys; keys also keep item state tied to the message
                        // when the list changes.
                        itemsIndexed(
                            messages,
                            key = { _, message -> (message as ReadableMessage).id }
                        ) { index, message ->
                            Column(
                                modifier = Modifier,
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Spacing rules: the first item gets 7dp above it, every item but
                                // the last gets 7dp below it, and the last gets 20dp. With three
                                // messages that gives 7, card, 7, card, 7, card, 20; with a single
                                // message, index 0 is also lastIndex, so it gets 7dp above and
                                // 20dp below.
                                if (index == 0) Spacer(modifier = Modifier.height(7.dp))
                                // The click lambda captures this item's message, so each card
                                // opens the detail route built from its own id.
                                MessageItem(
                                    message = message,
                                    onMessageClicked = {
                                        navController.navigate(
                                                MessagesScreenRoutes.MessageDetailScreen
                                                        .withArgs((message as ReadableMessage).id)
                                        )

                                    }
                                )
                                if (index != messages.lastIndex) {
                                    Spacer(modifier = Modifier.height(7.dp))
                                } else {
                                    Spacer(modifier = Modifier.height(20.dp))
                                }
                            }
                        }
                    }
                }
                // no messages for the user, or messages are disabled
                else if (messages != null && messages.isEmpty() ||
                    !messagesStateModel.messagesEnabled
                ) {
                    // Passing the flag lets NoMessages add the explanatory second line only when
                    // messages are disabled.
                    NoMessages(messagesStateModel.messagesEnabled)
                }
                // messages not loaded yet, so a spinner is shown
                else this@Box.LoadingSpinnerInBoxScope(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
            }
        }
    }
}

/**
 * Explains that messages cannot arrive without consent, and makes the privacy-settings phrase
 * inside that sentence a tappable link.
 */
@Composable
private fun NoConsent() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(QuabeVioTheme.icons.otPrivacyHandshakeIcon),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 90.dp)
                .size(128.dp)
        )
        Spacer(modifier = Modifier.height(25.dp))
        val consentNeededString = stringResource(id = R.string.privacy_currently_unable_to_receive_messages)
        val managePrivacySettingsString = stringResource(R.string.app_consent_manage_privacy_settings)

        // The link phrase is found by a case-insensitive search inside the full sentence, so the
        // two resources only need to match apart from letter case.
        val startOfUnderlinedSubStringIndex = consentNeededString
            .lowercase()
            .indexOf(managePrivacySettingsString.lowercase())
        // The end is exclusive. If the phrase starts at index 40 and is 24 characters long,
        // indices 40 through 63 are underlined and tagged.
        val endOfUnderlinedSubStringIndex =
            startOfUnderlinedSubStringIndex + managePrivacySettingsString.length
        val annotatedString = buildAnnotatedString {
            val underlineCenterCenterTextStyle =
                SpanStyle(
                    color = QuabeVioTheme.colors.otTertiaryForeground,
                    fontSize = 16.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                )
            val centerTextParagraphStyle =
                ParagraphStyle(textAlign = TextAlign.Center)

            // Both styles are pushed before the sentence is appended and never popped, so they
            // cover the whole text, including the centered paragraph alignment.
            pushStyle(underlineCenterCenterTextStyle)
            pushStyle(centerTextParagraphStyle)
            append(consentNeededString)
            // Layered over the base style, this gives only the phrase the accent color and
            // underline.
            addStyle(
                style = SpanStyle(
                    color = QuabeVioTheme.colors.otAccentColor,
                    textDecoration = TextDecoration.Underline
                ),
                start = startOfUnderlinedSubStringIndex,
                end = endOfUnderlinedSubStringIndex
            )
            // Marks the same range with a tag the click handler looks up; only the tag's presence
            // matters, since the annotation value is not read.
            addStringAnnotation(
                tag = "manage_settings",
                annotation = "a-link-could-go-here",
                start = startOfUnderlinedSubStringIndex,
                end = endOfUnderlinedSubStringIndex
            )
        }
        // Read during composition because LocalContext can only be read there; the click lambda
        // uses this captured value later.
        val context = LocalContext.current

        // The offset is the index of the tapped character. Passing it as both start and end
        // returns only annotations covering that character, so taps outside the phrase find none
        // and do nothing, while taps on it open the Settings activity through an explicit Intent.
        ClickableText(
            modifier = Modifier.padding(horizontal = 25.dp),
            text = annotatedString,
            onClick = { offset ->
                val annotation = annotatedString
                    .getStringAnnotations(
                        tag = "manage_settings",
                        start = offset,
                        end = offset
                    )
                    .firstOrNull()
                annotation?.let {
                    context.startActivity(Intent(context, Settings::class.java))
                }
            }
        )
    }

}

/**
 * Empty state: always shows the "no current messages" headline and a placeholder image.
 */
@Composable
private fun NoMessages(messagesEnabled: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(top = 20.dp),
            text = stringResource(id = R.string.messages_no_current_messages),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center
        )

        // When messages are disabled, a second line explains this, placed between the headline and
        // the image.
        if (!messagesEnabled) {
            Text(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(top = 20.dp),
                text = stringResource(id = R.string.messages_no_content_you_can_update),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
            )
        }
        // Keeps a fixed 30dp gap between the text and the placeholder image in both variants.
        Spacer(modifier = Modifier.height(30.dp))
        Image(
            painter = painterResource(QuabeVioTheme.icons.otMessagesPlaceholder),
            contentDescription = null
        )
    }
}
