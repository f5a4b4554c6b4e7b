/*
 * Renders a full-screen offer for enhanced notes from an EnhancedNotesPurchaseStateModel and logs
 * analytics as the user responds to it. The model supplies the loading/error/purchase state, the
 * feed text, colors and images, the price, the launch source and the click callbacks; the screen
 * only draws it and forwards clicks back into the model. EnhancedNotesPurchaseScreen builds a
 * Scaffold with a "maybe later" top bar, a body chosen by the state enum and a bottom bar with the
 * image and buttons. Every colored element picks a light or dark variant from the reading-mode
 * theme. Once the model reports that a purchase or trial has started, the screen leaves through
 * the same path as a back press.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.LoadingSpinner
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.EnhancedNotesPurchaseStateEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.EnhancedNotesPurchaseStateModel
import quabevio.melvovio.fragments.annotations.viewModels.EnhancedNotesPurchaseViewModel
import quabevio.melvovio.fragments.subscriptions.repo.FeedTextContent
import quabevio.melvovio.fragments.subscriptions.views.common.StyleContentString
import quabevio.melvovio.fragments.subscriptions.views.common.styleContentString
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils
import coil.compose.AsyncImage
import coil.request.ImageRequest
import core.otFoundation.analytics.AnalyticsParam

const val LOG_TAG = "ENHANCED_NOTES_PURCHASE_SCREEN"
/**
 * Entry point; the three parameters decide back behaviour: the window type chooses which back
 * lambda the system back press runs, and the launch source chooses between a redirect route and
 * popping the back stack.
 */
@Composable
fun EnhancedNotesPurchaseScreen(purchaseStateModel: EnhancedNotesPurchaseStateModel, containingWindowEnum: ContainingWindowEnum, annotationNavController: NavHostController) {
    // Seconds since the epoch, remembered so recompositions keep the first-shown time rather than
    // resetting it; both back lambdas measure time_spent from this value.
    val screenShownTimestamp = remember { System.currentTimeMillis() / 1000 }

    // Shared exit path used by the system back press outside split windows, the "maybe later" text
    // and the purchase-started effect, so all three log and navigate the same way.
    val onBackPressed: () -> Unit = {
        if (!purchaseStateModel.purchaseOrTrialStarted) {
            // Whole seconds on screen, e.g. shown at 1000 and dismissed at 1042 gives time_spent =
            // 42; the event is skipped once a purchase or trial has started, so a completed
            // purchase is not logged as "maybe later".
            val timeSpent = (System.currentTimeMillis() / 1000) - screenShownTimestamp
            AnalyticsDelegate.logEvent(
                "note_editor",
                "enhanced_notes_maybe_later",
                AnalyticsParam("time_spent", timeSpent)
            )
        }

        if (purchaseStateModel.launchSource == EnhancedNotesPurchaseViewModel.Companion.LaunchSource.Url) {
            // Screens opened from a URL launch source go to this fixed route instead of popping,
            // so the route name must stay in step with the navigation graph owned by
            // annotationNavController.
            annotationNavController.navigate("navigation_redirect_route")
        } else {
            // Any other launch source returns to whatever screen is below this one on the back
            // stack.
            annotationNavController.popBackStack()
        }
    }

    // In a split window the back press is only logged; navigation is left to the containing window.
    val onSplitWindowBack: () -> Unit = {
        if (!purchaseStateModel.purchaseOrTrialStarted) {
            val timeSpent = (System.currentTimeMillis() / 1000) - screenShownTimestamp
            AnalyticsDelegate.logEvent(
                "note_editor",
                "enhanced_notes_maybe_later",
                AnalyticsParam("time_spent", timeSpent)
            )
        }
    }

    // Only the system back gesture changes with the window type; the "maybe later" text and the
    // purchase-started effect always use onBackPressed and so navigate even in a split window.
    BackHandler(onBack = if (containingWindowEnum == ContainingWindowEnum.SPLIT_WINDOW) onSplitWindowBack else onBackPressed)

    // Keyed on the flag, so the effect restarts each time it changes; when it turns true the
    // screen leaves via onBackPressed, which then skips the "maybe later" event because the flag
    // is already set.
    LaunchedEffect(purchaseStateModel.purchaseOrTrialStarted) {
        if(purchaseStateModel.purchaseOrTrialStarted){
            onBackPressed.invoke()
        }
    }

    // Observed with the lifecycle so a reading-mode change recomposes the screen; the value is
    // passed to every child that chooses light or dark colors.
    val themeEnum by ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle()
    // The top bar appears only when feed content exists, while the bottom bar checks for it
    // itself; with no feed content both bars and the body end up empty.
    Scaffold(
        topBar = {
            purchaseStateModel.feedFeatureContentDescription?.let { fcd ->
                TopBarPurchaseScreen(onMaybeLaterPressed = onBackPressed, fcd.header, themeEnum)
            }
        },
        bottomBar = { BottomBarPurchaseScreen(purchaseStateModel = purchaseStateModel, themeEnum = themeEnum) },
        containerColor = QuabeVioTheme.colors.otTertiaryBackground,
    ) { paddingValues ->
        when (purchaseStateModel.purchaseStateEnum) {
            // The spinner is not given paddingValues, unlike the error and content branches.
            EnhancedNotesPurchaseStateEnum.SERVER_FEED_LOADING -> LoadingSpinner(QuabeVioTheme.colors.otAccentColor)
            EnhancedNotesPurchaseStateEnum.SERVER_FEED_ERROR -> ErrorMessage(scaffoldPadding = paddingValues)
            else -> {
                // Every state other than loading and error falls through here, and nothing is
                // drawn in the body until feed content has arrived.
                if (purchaseStateModel.feedFeatureContentDescription != null) {
                    PurchaseScreenContent(purchaseStateModel, scaffoldPadding = paddingValues, themeEnum = themeEnum)
                }
            }
        }

    }
}

/**
 * Draws one remote image in a box of fixed 170dp height; ContentScale.FillBounds stretches it to
 * the box, so an image of another aspect ratio is distorted rather than cropped.
 */
@Composable
private fun BottomBarImage(imageUrl: String) {
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .height(170.dp)
            .padding(horizontal = 16.dp),
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
    }
}
/**
 * Composes nothing when feedFeatureContentDescription is null; otherwise draws a gradient column
 * with the lower image and one or two buttons, each colored for the current theme.
 */
@Composable
private fun BottomBarPurchaseScreen(purchaseStateModel: EnhancedNotesPurchaseStateModel, themeEnum: ReadingModeThemeEnum) {
    purchaseStateModel.feedFeatureContentDescription?.let { fcd ->

        val container = if (!ReadingModeThemeEnum.isDarkTheme(themeEnum)) {
            Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        colors = fcd.promoColors.gradient
                    )
                )
        } else {
            Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        colors = fcd.promoColors.gradientDark
                    )
                )
        }

        Column(
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = container,
        ) {
            // A null lowerBodyImgUrl or a null variant yields an empty string instead of null,
            // since BottomBarImage takes a non-null String.
            val imageCdn: String = if (!ReadingModeThemeEnum.isDarkTheme(themeEnum)) {
                fcd.lowerBodyImgUrl?.lightUrl.orEmpty()
            } else {
                fcd.lowerBodyImgUrl?.darkUrl.orEmpty()
            }
            // Declared without values so the single if/else below must assign all six; adding a
            // color means setting it in both branches or the code will not compile.
            val purchaseButtonTextColor: Color
            val trialButtonTextColor: Color
            val purchaseButtonBorderPaint: Color
            val purchaseButtonPaint: Color
            val trialButtonBorderPaint: Color
            val trialButtonPaint: Color

            if (!ReadingModeThemeEnum.isDarkTheme(themeEnum)) {
                // Feed text colors win when present; if missing, the purchase text falls back to
                // white and the trial text to black in light mode, while both fall back to white
                // in dark mode.
                purchaseButtonTextColor = fcd.buttonText?.textColor ?: MelvoVioCustomColors.OT_WHITE_1
                trialButtonTextColor = fcd.trialDetails?.textColor ?: MelvoVioCustomColors.OT_BLACK_1
                purchaseButtonBorderPaint = fcd.promoColors.buttonBorderPaint
                purchaseButtonPaint = fcd.promoColors.buttonPaint
                trialButtonBorderPaint = fcd.promoColors.trialButtonBorderPaint
                trialButtonPaint = fcd.promoColors.trialButtonPaint
            } else {
                purchaseButtonTextColor = fcd.buttonText?.textDarkColor ?: MelvoVioCustomColors.OT_WHITE_1
                trialButtonTextColor = fcd.trialDetails?.textDarkColor ?: MelvoVioCustomColors.OT_WHITE_1
                purchaseButtonBorderPaint = fcd.promoColors.buttonBorderDarkPaint
                purchaseButtonPaint = fcd.promoColors.buttonDarkPaint
                trialButtonBorderPaint = fcd.promoColors.trialButtonBorderDarkPaint
                trialButtonPaint = fcd.promoColors.trialButtonDarkPaint
            }

            BottomBarImage(imageUrl = imageCdn)
            Spacer(modifier = Modifier.height(40.dp))

            // The event is logged before the model callback runs, so it is recorded even if the
            // callback fails.
            val onTrialClicked: () -> Unit = {
                AnalyticsDelegate.logEvent("note_editor", "enhanced_notes_trial_started")
                purchaseStateModel.onTrialClicked()
            }

            // purchase_source is "inapp_url" for a URL launch source and "editor" for every other,
            // matching the split used by onBackPressed.
            val onPurchaseClicked: () -> Unit = {
                val source = if (purchaseStateModel.launchSource == EnhancedNotesPurchaseViewModel.Companion.LaunchSource.Url) "inapp_url" else "editor"
                AnalyticsDelegate.logEvent(
                    "note_editor",
                    "enhanced_notes_purchase_clicked",
                    AnalyticsParam("purchase_source", source)
                )
                purchaseStateModel.onPurchaseClicked()
            }

            val purchaseButtonText = fcd.buttonText
            val trialDetails = fcd.trialDetails
            // Both buttons show only while no trial has started and nothing is bought, and only if
            // the feed supplies both texts; in any other state only the purchase button shows, and
            // with no purchase text no button shows at all.
            if (purchaseStateModel.purchaseStateEnum == EnhancedNotesPurchaseStateEnum.TRIAL_NOT_STARTED_AND_NOT_PURCHASED
                && purchaseButtonText != null && trialDetails != null) {
                PurchaseButton(
                    purchaseButtonText,
                    purchaseStateModel.price,
                    purchaseButtonTextColor,
                    purchaseButtonBorderPaint,
                    purchaseButtonPaint,
                    onPurchaseClicked
                )
                Spacer(modifier = Modifier.height(16.dp))
                TrialButton(trialDetails.trialButtonText,
                    trialButtonTextColor,
                    trialButtonBorderPaint,
                    trialButtonPaint,
                    onTrialClicked)
            } else if (purchaseButtonText != null) {
                PurchaseButton(
                    purchaseButtonText,
                    purchaseStateModel.price,
                    purchaseButtonTextColor,
                    purchaseButtonBorderPaint,
                    purchaseButtonPaint,
                    onPurchaseClicked
                )
            }


            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}

/**
 * Centered error text inside the scaffold padding, shown for SERVER_FEED_ERROR.
 */
@Composable
private fun ErrorMessage(scaffoldPadding: PaddingValues) {
    Box(modifier = Modifier
        .padding(scaffoldPadding)
        .fillMaxSize(),
        contentAlignment = Alignment.Center) {
        Text(
            text = stringResource(R.string.an_error_occured),
            modifier = Modifier,
            color = QuabeVioTheme.colors.otCancelColor,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontSize = 18.sp,
        )
    }
}

/**
 * Only called after the caller has checked that feed content is non-null; the middle text appears
 * only in TRIAL_NOT_STARTED_AND_NOT_PURCHASED, matching the state in which the bottom bar adds the
 * trial button.
 */
@Composable
private fun PurchaseScreenContent(purchaseStateModel: EnhancedNotesPurchaseStateModel, scaffoldPadding: PaddingValues, themeEnum: ReadingModeThemeEnum) {
    Column(verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .padding(scaffoldPadding)
            .fillMaxSize()) {
            TopBodyContent(purchaseStateModel, themeEnum)
            if (purchaseStateModel.purchaseStateEnum == EnhancedNotesPurchaseStateEnum.TRIAL_NOT_STARTED_AND_NOT_PURCHASED) {
                MiddleBodyContent(purchaseStateModel, themeEnum)
            }
    }
}

/**
 * Holds the "maybe later" text, which runs the given callback directly rather than going through
 * the BackHandler, then the feed header and a divider.
 */
@Composable
private fun TopBarPurchaseScreen(onMaybeLaterPressed: () -> Unit, header: FeedTextContent?, themeEnum: ReadingModeThemeEnum) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(top = 25.dp)) {
        Row (verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start, modifier = Modifier.fillMaxWidth()) {
            ClickableText(text = AnnotatedString(text = stringResource(R.string.maybe_later),
                spanStyle = SpanStyle(
                    color =  QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor,
                    fontSize = 15.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    fontWeight = FontWeight.SemiBold
                ) ),
                modifier = Modifier.absolutePadding(left = 16.dp),
                onClick = { onMaybeLaterPressed.invoke() }
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        HeaderText(header = header, themeEnum)
    }
}

/**
 * With a null header only the divider is drawn, so the top bar keeps its shape even without header
 * text.
 */
@Composable
private fun ColumnScope.HeaderText(header: FeedTextContent?, themeEnum: ReadingModeThemeEnum) {
    header?.let {
        StyleContentString(
            it,
            27.sp,
            when(!ReadingModeThemeEnum.isDarkTheme(themeEnum)) {
                true -> it.textColor ?: QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor
                false -> it.textDarkColor ?: QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor
            },
            QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor,
            QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor,
            Modifier.padding(horizontal = 16.dp)
        )
    }
    OTHorizontalDivider(
        modifier = Modifier.absolutePadding(
            left = 16.dp,
            top = 6.dp,
            right = 16.dp,
            bottom = 4.dp
        ),
        color = QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor,
    )
}

/**
 * The !! assumes feed content is present, which holds because the screen only reaches
 * PurchaseScreenContent after its null check; calling this from elsewhere without that check would
 * throw NullPointerException.
 */
@Composable
private fun ColumnScope.MiddleBodyContent(purchaseStateModel: EnhancedNotesPurchaseStateModel, themeEnum: ReadingModeThemeEnum) {
        val content = purchaseStateModel.feedFeatureContentDescription!!.middleBody

        content?.let {
            // One resolved color is used for all three color arguments, so the styled parts of the
            // middle text are not colored differently from the rest.
            val textColor = when(!ReadingModeThemeEnum.isDarkTheme(themeEnum)) {
                true -> it.textColor ?: QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor
                false -> it.textDarkColor ?: QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor
            }

            StyleContentString(
                it,
                14.sp,
                textColor,
                textColor,
                textColor,
                Modifier.padding(horizontal = 16.dp)
            )
        }
}

@Composable
private fun ColumnScope.TopBodyContent(purchaseStateModel: EnhancedNotesPurchaseStateModel, themeEnum: ReadingModeThemeEnum) {
    // Unlike the middle text, this uses a safe call and simply draws nothing when feed content or
    // its top body is missing.
    val content = purchaseStateModel.feedFeatureContentDescription?.topBody
    content?.let {
        val textColor = when(!ReadingModeThemeEnum.isDarkTheme(themeEnum)) {
            true -> it.textColor ?: QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor
            false -> it.textDarkColor ?: QuabeVioTheme.colors.otPurchaseEnhancedNotesForegroundColor
        }
        StyleContentString(
            it,
            14.sp,
            textColor,
            textColor,
            textColor,
            Modifier.padding(horizontal = 16.dp)
        )
    }
}

/**
 * A flat 60dp full-width button with a 1dp border; zero content padding and zero elevation in
 * every state keep the centered label aligned with the purchase button above it.
 */
@Composable
private fun TrialButton(trialText: String, textColor: Color, borderColor: Color, bgColor: Color, onTrialClicked: () -> Unit) {
    Button(onClick = { onTrialClicked.invoke() },
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        border = BorderStroke(1.dp , borderColor
        ),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = bgColor
        ),
        contentPadding = PaddingValues(0.dp),
        elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp, disabledElevation = 0.dp)
    ) {
        Text(
            text = trialText,
            modifier = Modifier.fillMaxWidth(),
            color = textColor,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            letterSpacing = 0.sp
        )
    }
}

/**
 * Same size, shape and flat styling as TrialButton, but with two centered lines: the styled feed
 * text and the price string supplied by the model.
 */
@Composable
private fun PurchaseButton(buttonFeedText: FeedTextContent, price: String, textColor: Color, borderColor: Color, bgColor: Color, onPurchaseClick: () -> Unit) {
    Button(onClick = { onPurchaseClick.invoke() },
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        border = BorderStroke(1.dp , borderColor),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = bgColor
        ),
        contentPadding = PaddingValues(0.dp),
        elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp, disabledElevation = 0.dp)
    ) {
        Column (
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxWidth()) {
            // styleContentString builds the text from the feed content with this SpanStyle as its
            // base; textColor is passed for both trailing color arguments too, so every styled
            // part has the same color.
            Text(
                text = styleContentString(buttonFeedText, SpanStyle(
                    color = textColor,
                    fontSize = 18.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro
                ), textColor, textColor),
                modifier = Modifier.fillMaxWidth(),
                fontSize = 18.sp,
                letterSpacing = 0.sp,
                textAlign = TextAlign.Center,
            )
            // The price is shown exactly as the model gives it, with no formatting here, in normal
            // weight under the feed text.
            Text(
                text = price,
                modifier = Modifier.fillMaxWidth(),
                color = textColor,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                letterSpacing = 0.sp
            )

        }
    }
}
