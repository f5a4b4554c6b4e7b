/*
 * Renders the drawer's account strip as one fixed-height row. When logged out it shows only a
 * login/register button. When logged in it shows either an account-details link or a sync-error
 * link, next to a sync control. AccountButtons reads login state and a sync-status flow from the
 * state model, then hands plain values and navigation callbacks to the smaller composables. While
 * a sync runs, the sync control turns into a progress bar with a percentage and a spinning icon;
 * otherwise it is a tappable label.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.OTTextOnlyButtonCustomContent
import quabevio.melvovio.common.VerticalDivider
import quabevio.melvovio.fragments.drawer.stateModels.AccountButtonsStateModel
import quabevio.melvovio.fragments.drawer.views.navigation.IDrawerNavTo
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Chooses which buttons appear from the login flag and the latest sync status, and passes
 * navigation targets as method references so the children never see the drawer navigator.
 */
@Composable
fun AccountButtons(
    accountButtonsStateModel: AccountButtonsStateModel,
    drawerNavTo: IDrawerNavTo
) {
    // Starts as null until the flow first emits, and collection pauses while the lifecycle is
    // below STARTED; a null value makes the fallbacks below apply: no error, not syncing and 0
    // progress.
    val syncStatusListenerData by accountButtonsStateModel.syncStatusListenerData.collectAsStateWithLifecycle(null)

    // SpaceBetween pushes the left button and the sync control to opposite ends; in the logged-out
    // case the single button fills the width itself.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp)
            .height(64.dp)
            .background(color = QuabeVioTheme.colors.otLibraryBackground),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (accountButtonsStateModel.isLoggedIn) {
            // Null before any status arrives, which falls through to the account-details button.
            val errStatus = syncStatusListenerData?.lastSyncStatus
            // status 1 and 5 show the sync error button instead of the account details
            if (errStatus == 1
                || errStatus == 5
            ) {
                SyncErrorButton(syncErrorStatus = errStatus, onSyncErrorDetails = drawerNavTo::navToSyncLog)
            } else {
                AccountDetailsButton(onAccountDetails = drawerNavTo::navToAccountStatus)
            }

            // Missing data is treated as idle at 0%, so the tappable sync label is shown rather
            // than the progress bar.
            SyncButton(
                isSyncing = syncStatusListenerData?.isSyncing ?: false,
                progress = syncStatusListenerData?.progress ?: 0,
                onSyncAccount = accountButtonsStateModel.onSyncAccount
            )
        } else {
            LoginOrRegisterButton(onLoginOrRegister = drawerNavTo::navToCreateAccountOrLogin)
        }
    }
}

/**
 * A text-only button that opens the account status screen.
 */
@Composable
fun AccountDetailsButton(
    onAccountDetails: () -> Unit,
) {
    OTTextOnlyButton(
        buttonText = stringResource(id= quabevio.melvovio.R.string.account_details),
        textColor = QuabeVioTheme.colors.otMainForeground,
        onButtonClick = onAccountDetails,
        fontSize = 16.sp
    )
}

/**
 * A full-width button with 16 dp side padding, shown alone when no one is logged in.
 */
@Composable
fun LoginOrRegisterButton(
    onLoginOrRegister: () -> Unit,
) {
    OTButton(
        buttonText = stringResource(id= quabevio.melvovio.R.string.settings_login_register),
        onClick = onLoginOrRegister,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
    )
}


/**
 * Treats progress as a percentage, since it is divided by 100 to get the filled share of the bar.
 */
@Composable
fun SyncButton(
    isSyncing: Boolean,
    progress: Int,
    onSyncAccount: () -> Unit,
) {
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        VerticalDivider()

        Spacer(modifier = Modifier.width(4.dp))

        // One width is shared by the progress box, the fill calculation and the idle button, so
        // both states take the same 110 dp slot.
        val progressButtonWidth = 110
        val widthModifier = Modifier.width(progressButtonWidth.dp)

        val density = LocalDensity.current
        // Keyed on isSyncing, so the height resets to 0.dp whenever syncing starts or stops. The
        // fill bar is invisible until the first layout pass measures the outer box and writes the
        // height, which triggers another composition.
        var height by remember(isSyncing) { mutableStateOf(0.dp) }

        if (isSyncing) {
            // For example, progress 45 gives 0.45, and the fill is 110 dp × 0.45 = 49.5 dp wide.
            val fraction = progress / 100.0f
            Box(modifier = widthModifier
                .background(
                    color = QuabeVioTheme.colors.otAccentColor66,
                    shape = RoundedCornerShape(4.dp)
                )
                .onGloballyPositioned { coordinates ->
                    if (coordinates.isAttached) {
                        // Converts the measured pixel height to dp with the current density, so
                        // the fill matches the box height that the text row sets.
                        height = with(density) { coordinates.size.height.toDp() }
                    }
                }
            ) {
                // Declared before the text row so it is drawn behind it, and aligned to the start
                // so it grows from left to right.
                Box(
                    modifier = Modifier.Companion
                        .align(Alignment.CenterStart)
                        .width(progressButtonWidth.dp * fraction)
                        .height(height)
                        .background(
                            color = QuabeVioTheme.colors.otAccentColor,
                            shape = RoundedCornerShape(4.dp)
                        )
                )

                // Uses the standard button content padding so the syncing box keeps a height close
                // to a normal button.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(ButtonDefaults.ContentPadding),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // %3s right-aligns the number in three characters, so 7 becomes "  7%" and 100
                    // becomes "100%", which keeps the label width steady as it changes.
                    Text(
                        text = "%3s%%".format(progress),
                        color = QuabeVioTheme.colors.otForegroundForAccentBg,
                        fontSize = 16.sp,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        letterSpacing = 0.sp
                    )

                    Spacer(modifier = Modifier.width(5.dp))

                    // The transition exists only while the syncing branch is composed, so the spin
                    // stops as soon as syncing ends.
                    val infiniteTrans = rememberInfiniteTransition(label = "sync_icon_spinning")
                    val rotateAngle by infiniteTrans.animateFloat(
                        initialValue = 0F,
                        targetValue = 360F,
                        animationSpec = infiniteRepeatable(
                            animation = tween(
                                durationMillis = 2000,
                                easing = LinearEasing
                            ),
                        ),
                        label = "sync_icon_spinner_animate_float"
                    )
                    Icon(
                        painter = painterResource(QuabeVioTheme.icons.otSyncIcon),
                        contentDescription = null,
                        modifier = Modifier.Companion.graphicsLayer {
                            // The angle is read inside the graphicsLayer block, so each animation
                            // frame updates only the layer and does not recompose the row.
                            rotationZ = rotateAngle
                        },
                        tint = QuabeVioTheme.colors.otForegroundForAccentBg,
                    )
                }
            }
        } else {
            // Idle state: a tappable label with a thin accent bar along its bottom edge.
            OTTextOnlyButtonCustomContent(
                onButtonClick = onSyncAccount,
                content = {
                    Box(
                        contentAlignment = Alignment.Companion.BottomCenter,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 2.dp, end = 2.dp, top = 0.dp, bottom = 0.dp)
                    ) {
                        // The 5 dp bottom padding lifts the text above the 2 dp bar, which sits 3
                        // dp from the bottom.
                        Box(
                            contentAlignment = Alignment.Companion.Center, modifier = Modifier
                                .padding(start = 0.dp, end = 0.dp, top = 0.dp, bottom = 5.dp)
                        ) {
                            Text(
                                text = stringResource(id = quabevio.melvovio.R.string.sync_account),
                                color = QuabeVioTheme.colors.otMainForeground,
                                fontSize = 16.sp,
                                fontFamily = QuabeVioTheme.typography.sourceSansPro
                            )
                        }
                        // Inset 12 dp on each side, so the bar is narrower than the label area.
                        Box(
                            modifier = Modifier.Companion
                                .padding(start = 12.dp, end = 12.dp, top = 0.dp, bottom = 3.dp)
                                .height(2.dp)
                                .background(color = QuabeVioTheme.colors.otAccentColor)
                                .fillMaxWidth()
                        )
                    }
                },
                modifier = widthModifier
            )
        }
    }
}

/**
 * Builds the error message and underlines its "details" phrase in the accent color, and the whole
 * button opens the sync log.
 */
@Composable
fun SyncErrorButton(
    syncErrorStatus: Int,
    onSyncErrorDetails: () -> Unit,
) {
    OTTextOnlyButtonCustomContent(
        onButtonClick = onSyncErrorDetails,
        content = {
            Icon(
                painter = painterResource(QuabeVioTheme.icons.otSyncErrorIcon),
                contentDescription = null,
                tint = QuabeVioTheme.colors.otMainForeground,
            )

            Spacer(modifier = Modifier.width(5.dp))

            val details = stringResource(id = quabevio.melvovio.R.string.sync_error_details)
            val text =
                if (syncErrorStatus == 5) {
                    // Status 5 gets the offline text joined to the details phrase with " - ", so
                    // the phrase always appears at the end.
                    stringResource(id = quabevio.melvovio.R.string.sync_offline) + " - " +
                            details
                } else  {
                    // Other statuses insert the details phrase into the localized template, so its
                    // position depends on the language; that is why it is found with indexOf
                    // below.
                    stringResource(R.string.sync_error_with_details).format(details)
                }
            val detailsStartIndex = text.indexOf(details)
            val detailsEndIndex = detailsStartIndex + details.length
            Text(
                text = buildAnnotatedString {
                    append(text)
                    // If the template does not contain the phrase, indexOf returns -1, and the
                    // message is shown without any highlight.
                    if (
                        detailsStartIndex != -1 &&
                        detailsEndIndex <= text.length
                    ) {
                        // Styles only the first occurrence of the phrase, between the indices
                        // found above.
                        addStyle(
                            style = SpanStyle(
                                color = QuabeVioTheme.colors.otAccentColor,
                                textDecoration = TextDecoration.Underline
                            ),
                            start = detailsStartIndex,
                            end = detailsEndIndex
                        )
                    }
                },
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 16.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        }
    )
}
