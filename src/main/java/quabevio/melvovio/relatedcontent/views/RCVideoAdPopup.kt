/*
 * Shows a promotional dialog for free video access. Tapping redeem asks the store to validate a
 * product chosen by the device locale; success closes the dialog and failure swaps its content for
 * an error message. RCVideoAdPopup holds the two remembered state flags and passes setters for
 * them down as lambdas to PopupAdContent, which calls registerCorrectBibleProjectVideosForLocale
 * and routes its Boolean result back through those setters. The "maybe later" link, the error OK
 * button and the dialog's own dismiss all end in onDismissPopup.
 */
package quabevio.melvovio.relatedcontent.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.CustomDialog
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.BOTTOM_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.locale.PlatformLocale

import core.otFoundation.analytics.AnalyticsParam
import core.otRelatedContent.config.RCUserQueryProvider

import java.util.Locale

import unnamed.StoreManager

@Composable
fun RCVideoAdPopup(onDismissPopup: () -> Unit, source: String) {

    // Set true when redeem is tapped and false again when the store callback returns; while true,
    // the spinner covers the dialog.
    val loading = remember { mutableStateOf(false) }
    // Nothing in this file resets this flag, so after one failure the dialog keeps showing the
    // error message until it is dismissed.
    val showNetworkErrorDialog = remember { mutableStateOf(false) }

    CustomDialog(onDismiss = onDismissPopup, bgColor = QuabeVioTheme.colors.otTertiaryBackground) {
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The two contents replace each other in the same column rather than stacking, so
                // the offer disappears once an error is shown.
                if (!showNetworkErrorDialog.value) {
                    // The positional lambdas are, in order, the loading setter and the error
                    // trigger that PopupAdContent calls from its redeem callback.
                    PopupAdContent(this, onDismissPopup = onDismissPopup, {
                        loading.value = it
                    }, {
                        showNetworkErrorDialog.value = true
                    }, source)
                } else {
                    ErrorRegisteringMessage(this, onDismissPopup)
                }
            }

            // Declared after the column inside the same Box, so the spinner is drawn on top of
            // whichever content is showing.
            if (loading.value) {
                this.LoadingSpinnerInBoxScope(QuabeVioTheme.colors.otAccentColor)
            }
        }
    }
}

@Composable
private fun ErrorRegisteringMessage(scope: ColumnScope, onDismissPopup: () -> Unit) {
    // Title
    Text(text = stringResource(id = R.string.store_giveaway_redemption_failed),
        modifier = Modifier
            .padding(TOP_PADDING_CUSTOM_DIALOG)
            .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
        color = QuabeVioTheme.colors.otMainForeground,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
    )

    // Sub-title
    Text(text = stringResource(id = R.string.drm_error_registering_to_account).format("BibleProject"),
        modifier = Modifier
            .padding(TOP_PADDING_CUSTOM_DIALOG)
            .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
        color = QuabeVioTheme.colors.otMainForeground,
        fontSize = 14.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
    )

    // Button
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(TOP_PADDING_CUSTOM_DIALOG)
            .padding(BOTTOM_PADDING_CUSTOM_DIALOG)
            .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is upper-cased with the default locale, and tapping it closes the whole popup
        // rather than returning to the offer.
        OTTextOnlyButton(
            buttonText = stringResource(R.string.ok).uppercase(Locale.getDefault()),
            textColor = QuabeVioTheme.colors.otAccentColor,
            onButtonClick = onDismissPopup
        )
    }
}

@Composable
private fun PopupAdContent(
    scope: ColumnScope,
    onDismissPopup: () -> Unit,
    setLoading: (Boolean) -> Unit,
    showNetworkErrorDialog: () -> Unit,
    source: String
) {
    // Row holding the "maybe later" link at the top-left of the dialog.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The analytics event is logged before onDismissPopup, so it is recorded even though
        // dismissing removes this composable.
        OTTextOnlyButton(
            buttonText = stringResource(id = R.string.maybe_later),
            textColor = QuabeVioTheme.colors.otBlackOrWhite8A,
            textDecoration = TextDecoration.Underline,
            onButtonClick = {
            AnalyticsDelegate.logEvent("video_player", "video_player_promo_maybe_later",
                AnalyticsParam("source", source))
            onDismissPopup()
        })
    }

    Spacer(Modifier.height(10.dp))

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(QuabeVioTheme.icons.bibleProjectLogoPopup), null, Modifier.height(50.dp))
    }

    // The background image and the text column share this Box, so the column's text and button are
    // drawn over the image's lower area.
    Box(Modifier, Alignment.TopStart) {

        // The image has a fixed 250dp height, is aligned to the Box bottom, and is stretched with
        // FillBounds, which may distort its aspect ratio.
        Image(painterResource(QuabeVioTheme.icons.bibleProjectPopupAdBgImage), null, Modifier
            .height(250.dp)
            .align(Alignment.BottomCenter), contentScale = ContentScale.FillBounds)

        // verticalScroll keeps the redeem button reachable when the translated text makes the
        // column taller than the dialog.
        Column(
            Modifier
                .padding(horizontal = 16.dp)
                .padding(top = 5.dp, bottom = 15.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(30.dp))

            val offerText = stringResource(id = R.string.video_partnering_with_bible_project_free_access)
            val offerStr = stringResource(id = R.string.video_partnering_with_bible_project)
            // Locates the phrase to underline inside the full sentence. If offerStr were "We
            // partner to give you free access now" and offerText "free access", start is 23 and
            // end is 34, so characters 23 to 33 are underlined.
            val offerStart = offerStr.indexOf(offerText)
            val offerEnd = offerStart + offerText.length

            val offerStyled = buildAnnotatedString {
                append(offerStr)
                // If a translation does not contain the phrase, indexOf gives -1 and the sentence
                // is shown without an underline instead of failing in addStyle.
                if (offerStart != -1 && offerEnd <= offerStr.length)
                    addStyle(SpanStyle(textDecoration = TextDecoration.Underline), offerStart, offerEnd)
            }
            // Sub-title 2
            Text(text = offerStyled,
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
            )
            Spacer(Modifier.height(80.dp))

            // Button
            OTButton(buttonText = stringResource(id = R.string.video_redeem_now),
                onClick = {
                    AnalyticsDelegate.logEvent("video_player", "video_player_promo_accept",
                        AnalyticsParam("source", source))
                    setLoading(true)
                    registerCorrectBibleProjectVideosForLocale {
                        // The spinner is cleared before branching, so neither the error content
                        // nor a dismissed dialog is left under a spinner.
                        setLoading(false)
                        // A false result switches the dialog to the error message, and a true
                        // result closes the popup.
                        if (!it) { showNetworkErrorDialog() } else { onDismissPopup() }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 5.dp),
                buttonBgColor = QuabeVioTheme.colors.otBlackOrWhite,
                fontSize = 22.sp,
                contentPadding = PaddingValues(vertical = 10.dp)
            )
        }
    }
}

/**
 * Picks a store product id from the current locale, asks StoreManager to validate it, and passes
 * the result to callback. On success it then calls HideBibleProjectPromoItem, so the popup's
 * dismissal runs before the promo item is hidden.
 */
private fun registerCorrectBibleProjectVideosForLocale(callback: (Boolean) -> Unit) {
    // Store product id of the BibleProject videos for the current locale
    val producId = when {
        // The checks run top to bottom and the first true one wins; any other locale falls through
        // to the else branch.
        PlatformLocale.getInstance().Spanish() -> 82028L
        PlatformLocale.getInstance().German() -> 82029L
        PlatformLocale.getInstance().Portuguese() -> 82030L
        else -> 81603L
    }

    StoreManager.getInstance().requestProductValidation(producId, null
    ) { back ->
        callback(back as Boolean)
        // The promo item is hidden only after a successful validation, and only after the caller's
        // callback has already run.
        if (back) {
            RCUserQueryProvider.Instance().HideBibleProjectPromoItem()
        }
    }
}
