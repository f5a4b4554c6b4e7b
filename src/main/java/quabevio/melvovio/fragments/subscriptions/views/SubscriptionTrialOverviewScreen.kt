/*
 * Renders a Compose screen that explains how a subscription's free trial works: a header with a
 * back arrow, a three-step timeline in the body, and a bottom panel where the user picks a base
 * plan and either starts the trial or declines. SubscriptionTrialOverviewScreen reads the
 * subscription from the state model and shows an error dialog when it is missing or has no base
 * plans. Otherwise it keeps the selected base plan in remembered state; the bottom panel writes
 * that state and the timeline reads it. Colors come from the subscription's light or dark fields,
 * chosen by the current reading mode, with hard-coded fallbacks. TrialOverview records where the
 * first timeline icon and its container land during layout, then draws a vertical bar behind the
 * entries from those bounds, so the bar only appears once the first layout pass has written them.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.AutoSizeFontSizeToFitWidth
import quabevio.melvovio.common.BasicErrorDialog
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionDuration
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionTrialOverviewStateModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.themes.colorData.toColor
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils

/**
 * Entry composable. Both the system back gesture and the header arrow pop one navigation entry.
 * finish is called from the error dialog and is also handed to MaybeLaterAction.
 */
@Composable
fun SubscriptionTrialOverviewScreen(
    trialStateModel: SubscriptionTrialOverviewStateModel,
    navController: NavHostController,
    finish: () -> Unit,
) {
    // One lambda serves both BackHandler and the header arrow, so the two back paths behave the
    // same way.
    val onBackPressed: () -> Unit = {
        navController.popBackStack()
    }
    BackHandler(
        onBack = onBackPressed
    )
    val context = LocalContext.current
    // Recomposes whenever the reading-mode flow emits. collectAsStateWithLifecycle only collects
    // while the lifecycle is at least STARTED.
    val isDark: Boolean = ReadingModeThemeEnum.isDarkTheme(ReadingModeUtils.getInstance().readingMode.collectAsStateWithLifecycle().value)
    val subscription: Subscription? = trialStateModel.subscription
    when {
        // This guard must run first, because basePlans.first() on the default-plan line would
        // throw NoSuchElementException on an empty list.
        subscription == null || subscription.basePlans.isEmpty() ->
            BasicErrorDialog { finish() }

        else ->
            {
                // Captured once, on the first composition of this branch, and kept across
                // recompositions. Both the purchase action and the maybe-later action receive the
                // same state.
                val firstSeenTime: MutableState<Long> = remember { mutableStateOf(System.currentTimeMillis()) }
                // Starts false and becomes true the first time the user picks a plan in the bottom
                // panel. Nothing shown here resets it.
                val analyticsChangedBasePlan: MutableState<Boolean> = remember { mutableStateOf(false) }
                // Uses the plan preset on the state model, or else the first plan. The list is
                // known to be non-empty at this point.
                val basePlanSelectedDefault = trialStateModel.basePlan ?: subscription.basePlans.first()
                // remember has no key, so a later change to trialStateModel.basePlan does not
                // replace a selection that already exists.
                val basePlan: MutableState<BasePlan> = remember { mutableStateOf(basePlanSelectedDefault) }

                // Picks the dark or light privacy background and converts it with toColor. If the
                // chosen value is null, the background is white in either mode.
                val background = (if (isDark) subscription.privacyBackgroundDarkColor else subscription.privacyBackgroundColor) ?.toColor() ?: Color.White

                val textColor: Color = if (isDark) Color.White else Color.Black

                // In dark mode the tint is always white. In light mode it is white only when
                // abbrTitle contains "nkjv", ignoring case. A null abbrTitle gives black, because
                // null == true is false.
                val iconColor = when {
                    isDark -> Color.White
                    subscription.abbrTitle?.contains("nkjv", true) == true -> Color.White
                    else -> Color.Black
                }

                // Uses the same fields and fallback as the panel background in PurchaseDetails, so
                // the timeline icons and the bar match the bottom panel.
                val iconBgColor = (if (isDark) subscription.purchaseDetails?.backgroundDarkColor else subscription.purchaseDetails?.backgroundColor) ?.toColor() ?: Color(0xFFEBCA6D)

                Scaffold(
                    topBar = {
                        // header
                        val internetRequiredState: MutableState<Boolean> = remember { mutableStateOf(false) }
                        val backButtonHandler = remember(onBackPressed) {
                            {
                                onBackPressed()
                            }
                        }
                        Row(
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The arrow's tint comes from the theme rather than textColor, so it
                            // does not follow the subscription colors.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = null,
                                modifier = Modifier.clickable(onClick = backButtonHandler),
                                tint = QuabeVioTheme.colors.otBlackOrWhiteB3
                            )
                            Spacer(Modifier.width(20.dp))
                            // Inside the Row, fillMaxWidth takes only the width left after the
                            // arrow and spacer. The title is therefore centred in that remaining
                            // space, not across the whole bar.
                            Text(
                                text = stringResource(R.string.how_free_trial_works),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 24.dp),
                                color = textColor,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                                textAlign = TextAlign.Center
                            )
                        }
                    },
                    bottomBar = {
                        PurchaseDetails(
                            subscription,
                            basePlan.value,
                            { selectedPlan ->
                                analyticsChangedBasePlan.value = true
                                // Writing this state recomposes both PurchaseDetails and
                                // TrialOverview with the new plan. The analytics flag is set just
                                // before it.
                                basePlan.value = selectedPlan
                            },
                            StartPurchaseAction(trialStateModel, firstSeenTime, analyticsChangedBasePlan),
                            MaybeLaterAction(trialStateModel, firstSeenTime, analyticsChangedBasePlan, finish),
                            isDark
                        )
                    },
                    containerColor = background
                ) { scaffoldPadding ->
                    TrialOverview(
                        basePlan = basePlan.value,
                        textColor = textColor,
                        iconColor = iconColor,
                        iconBgColor = iconBgColor,
                        scaffoldPadding = scaffoldPadding,
                    )
                }
            }
    }

}

/**
 * Holds no state of its own. It resolves seven colors, each from the dark or light variant in
 * purchaseDetails with its own fallback. It then stacks the plan selector, the trial label, the
 * trial button and the Maybe Later link. Plan picks go up through onBasePlanSelected, and the
 * caller passes the new selection back in as basePlan.
 */
@Composable
private fun PurchaseDetails(
    subscription: Subscription,
    basePlan: BasePlan,
    onBasePlanSelected: (BasePlan) -> Unit,
    onPurchaseClick: (BasePlan) -> Unit,
    onMaybeLater: () -> Unit,
    isDark: Boolean,
) {
    // When purchaseDetails is null, every ?. call yields null, so all seven colors take their
    // fallback values.
    val backgroundColor = (if (isDark) subscription.purchaseDetails?.backgroundDarkColor else subscription.purchaseDetails?.backgroundColor) ?.toColor() ?: Color(0xFFEBCA6D)
    val textColor = (if (isDark) subscription.purchaseDetails?.textDarkColor else subscription.purchaseDetails?.textColor) ?.toColor() ?: Color(0xFF1B435A)
    val buttonColor = (if (isDark) subscription.purchaseDetails?.buttonDarkColor else subscription.purchaseDetails?.buttonColor) ?.toColor() ?: Color(0xFFffffff)
    val buttonSelectedBgColor = (if (isDark) subscription.purchaseDetails?.buttonSelectedDarkColor else subscription.purchaseDetails?.buttonSelectedColor) ?.toColor() ?: Color(0xFF1B435A)
    val buttonBorderColor = (if (isDark) subscription.purchaseDetails?.buttonBorderDarkColor else subscription.purchaseDetails?.buttonBorderColor) ?.toColor() ?: Color(0xFF0C2D32)
    val buttonTextColor = (if (isDark) subscription.purchaseDetails?.buttonTextDarkColor else subscription.purchaseDetails?.buttonTextColor) ?.toColor() ?: Color(0xFF1B435A)
    val buttonSelectedTextColor = (if (isDark) subscription.purchaseDetails?.buttonSelectedTextDarkColor else subscription.purchaseDetails?.buttonSelectedTextColor) ?.toColor() ?: Color(0xFFffffff)


    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Receives the full plan list and the current selection. The label color is the panel text
        // color; the other colors are the button palette.
        BasePlanSelection(
            basePlans = subscription.basePlans,
            onStudyPlanSelected = onBasePlanSelected,
            selectedPlan = basePlan,
            labelColor = textColor,
            buttonTextColor = buttonTextColor,
            selectedTextColor = buttonSelectedTextColor,
            buttonBgColor = buttonColor,
            buttonSelectedBgColor = buttonSelectedBgColor,
            buttonBorderColor = buttonBorderColor,
            annualUnderButtonText = subscription.purchaseDetails?.annualUnderButtonText
        )

        Spacer(Modifier.height(4.dp))

        // Renders nothing when the plan has no trialPeriod, which leaves the two 4dp spacers next
        // to each other.
        RedeemTrialLabel(basePlan, textColor)

        Spacer(Modifier.height(4.dp))

        // The click lambda captures the plan passed into this composition, so the purchase
        // receives the plan shown on screen when the button is tapped.
        RedeemTrialButton(
            basePlan,
            { onPurchaseClick(basePlan) },
            buttonSelectedBgColor,
            buttonSelectedTextColor
        )

        OTTextOnlyButton(
            buttonText = "Maybe Later",
            textColor = textColor,
            onButtonClick = onMaybeLater,
            fontSize = 15.sp,
            textDecoration = TextDecoration.Underline
        )
    }
}

/**
 * A full-width button, 60dp tall, inset 24dp on each side, with 4dp corners. Elevation is zero in
 * the default, pressed and disabled states, so the button stays flat.
 */
@Composable
private fun RedeemTrialButton(
    basePlan: BasePlan,
    onPurchaseClick: () -> Unit,
    buttonSelectedBgColor: Color,
    buttonSelectedTextColor: Color
) {
    val trialGradientBgShape = RoundedCornerShape(4.dp)
    val colors =
        ButtonDefaults.buttonColors(containerColor = buttonSelectedBgColor)
    val elevation = ButtonDefaults.elevatedButtonElevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
        disabledElevation = 0.dp
    )
    val paddingHorizontal = 24.dp
    Button(
        onClick = onPurchaseClick,
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .padding(horizontal = paddingHorizontal),
        shape = trialGradientBgShape,
        colors = colors,
        elevation = elevation,
    ) {
        Column(verticalArrangement = Arrangement.Top) {
            // The label is built from the plan's trialPeriod. 18sp is passed as the starting font
            // size to the auto-sizing text.
            AutoSizeFontSizeToFitWidth(
                text = "Start my ${basePlan.trialPeriod} Free Trial",
                fontSize = 18.sp,
                color = buttonSelectedTextColor,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.W600,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Shows two centred lines only when trialPeriod is non-null; otherwise it emits nothing. For
 * example, trialPeriod "7-Day", price "$29.99" and OneYear give "7-Day Free Trial, then" and
 * "$29.99 (billed annually)".
 */
@Composable
fun RedeemTrialLabel(basePlan: BasePlan, textColor: Color) {
    val trialPeriodTimeSpan = basePlan.trialPeriod
    val basePriceFormatted = basePlan.price
    // An exhaustive when with no else branch, so adding a SubscriptionDuration value stops
    // compilation until this mapping is updated.
    val duration = when (basePlan.duration) {
        SubscriptionDuration.SixMonths -> "semi-annually"
        SubscriptionDuration.OneMonth -> "monthly"
        SubscriptionDuration.OneYear -> "annually"
        SubscriptionDuration.Unknown -> ""
    }

    val trialLabel = when {
        trialPeriodTimeSpan != null -> "$trialPeriodTimeSpan Free Trial, then"
        else -> ""
    }
    val priceLabel = when {
        trialPeriodTimeSpan != null -> "$basePriceFormatted (billed $duration)"
        else -> ""
    }

    if (trialPeriodTimeSpan != null) {
        Text(
            text = trialLabel,
            modifier = Modifier.fillMaxWidth(),
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center
        )
        Text(
            text = priceLabel,
            modifier = Modifier.fillMaxWidth(),
            color = textColor,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws three timeline entries in a Column centred in the scaffold body. A drawBehind bar links
 * them. Only the first entry reports its icon bounds, and the Box reports its own bounds. Both
 * writes happen during layout, so the first frame draws a zero-height bar and the next draw uses
 * the real values.
 */
@Composable
private fun TrialOverview(
    basePlan: BasePlan,
    textColor: Color,
    iconColor: Color,
    iconBgColor: Color,
    scaffoldPadding: PaddingValues
) {
    // Despite its name, this holds the icon Surface's bounds relative to its parent Row, not to
    // the window. It is null until the first entry is laid out.
    val startingIconBoundsInWindow = remember { mutableStateOf<Rect?>(null) }
    // The Box's bounds relative to its parent. Only the height is used, as the bar's length.
    val timelineBounds = remember { mutableStateOf<Rect?>(null) }
    val verticalSpacerHeight = 60.dp
    val horizontalPadding = 30.dp
    val verticalBarWidth = 6.dp

    val density = LocalDensity.current
    Box(
        modifier = Modifier
            .padding(scaffoldPadding)
            .fillMaxSize()
            .onGloballyPositioned { coordinates ->
                timelineBounds.value = coordinates.boundsInParent()
            },
    ) {
        Column(
            modifier = Modifier
                .drawBehind {
                    // vertical bar from the center of the first icon down through the timeline
                    val left = startingIconBoundsInWindow.value?.let { bounds ->
                        with(density) {
                            // The icon's x is measured inside the Row's horizontal padding, so the
                            // padding is added back and half the bar width is taken off to centre
                            // the bar. For example, 30dp + 20dp (the centre of a 40dp icon at x =
                            // 0) − 3dp = 47dp, converted to pixels.
                            horizontalPadding.toPx() + bounds.center.x - (verticalBarWidth / 2).toPx()
                        }
                    } ?: 0f
                    // The bar starts at the first icon's vertical centre and runs the Box's full
                    // height, so it extends below the last icon. Because the entries are drawn
                    // over it, the bar appears to pass behind the icons.
                    drawRect(
                        color = iconBgColor,
                        topLeft = Offset(left, startingIconBoundsInWindow.value?.center?.y ?: 0f),
                        size = Size(with(density) { verticalBarWidth.toPx() }, timelineBounds.value?.height ?: 0f),
                    )
                }
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only this entry passes onIconPositioned, so only its icon decides where the bar
            // sits.
            val icon = QuabeVioTheme.icons.otUnlockedIcon
            TimelineEntry(
                icon = icon,
                textColor = textColor,
                iconColor = iconColor,
                iconBgColor = iconBgColor,
                header = "Today",
                body = "Get full access to study resources",
                horizontalPadding = horizontalPadding,
                onIconPositioned = { coordinates ->
                    startingIconBoundsInWindow.value = coordinates.boundsInParent()
                }
            )

            Spacer(modifier = Modifier.height(verticalSpacerHeight))

            val daysInTrial = basePlan.daysInTrial
            val midwayThroughTrialDayNumber = basePlan.midwayThroughTrialDayNumber
            val duration = getDurationLabel(basePlan)
            // Shows "Day N" only when both the midway day and the trial length are known. For
            // example, a midway day of 4 gives "Day 4"; otherwise the header is "Halfway".
            val header: String = if (midwayThroughTrialDayNumber != null && daysInTrial != null) "Day $midwayThroughTrialDayNumber" else "Halfway"
            val body: String = "Get a reminder you are halfway through your free trial"

            TimelineEntry(
                icon = QuabeVioTheme.icons.otNotificationsIcon,
                textColor = textColor,
                iconColor = iconColor,
                iconBgColor = iconBgColor,
                header = header,
                body = body,
                horizontalPadding = horizontalPadding,
            )

            Spacer(modifier = Modifier.height(verticalSpacerHeight))

            val header2: String
            val body2: String
            when {
                // All three values must be present. For example, OneMonth, a midway day of 4 and 7
                // days in trial give "Day 7" and "Monthly subscription starts…". If any one is
                // null, the entry falls back to "Last Day" with the generic body.
                duration != null && midwayThroughTrialDayNumber != null && daysInTrial != null -> {
                    header2 = "Day $daysInTrial"
                    body2 = "$duration subscription starts automatically at midnight (Easily cancel up to 24 hrs before)"
                }
                else -> {
                    header2 = "Last Day"
                    body2 = "Subscription starts automatically at midnight (Easily cancel up to 24 hrs before)"
                }
            }

            TimelineEntry(
                icon = Icons.Default.Check,
                textColor = textColor,
                iconColor = iconColor,
                iconBgColor = iconBgColor,
                header = header2,
                body = body2,
                horizontalPadding = horizontalPadding
            )

            // The trailing spacer gives the Column the same gap below the last entry as between
            // entries.
            Spacer(modifier = Modifier.height(verticalSpacerHeight))
        }
    }
}

/**
 * Maps the duration to the adjective used in the final timeline entry. Unknown returns null, which
 * selects the generic "Last Day" text. As an exhaustive when, it must be updated whenever a
 * duration is added.
 */
private fun getDurationLabel(basePlan: BasePlan): String? {
    return when (basePlan.duration) {
        SubscriptionDuration.OneYear -> "Annual"
        SubscriptionDuration.OneMonth -> "Monthly"
        SubscriptionDuration.SixMonths -> "Semi-Annual"
        SubscriptionDuration.Unknown -> null
    }
}

/**
 * icon is typed Any? so it can take either an ImageVector or an Int drawable resource id. Both are
 * drawn in a 40dp circle with 10dp padding, leaving a 20dp glyph. For null or any other type no
 * icon is drawn, onIconPositioned is never called, and the text starts at the padding edge.
 */
@Composable
private fun TimelineEntry(
    icon: Any?,
    textColor: Color,
    iconColor: Color,
    iconBgColor: Color,
    header: String,
    body: String,
    horizontalPadding: Dp,
    onIconPositioned: (LayoutCoordinates) -> Unit = {}
) {
    // The 40dp size applies to the Icon inside the Surface, so the circle's diameter follows it.
    // TrialOverview's bar math assumes the icon sits first in the padded Row.
    val iconSize = 40.dp
    val iconPadding = 10.dp
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The two branches differ only in where the image comes from. Each reports its Surface's
        // coordinates so the caller can place the timeline bar.
        when (icon) {
            is ImageVector -> Surface(
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    onIconPositioned(
                        coordinates
                    )
                },
                shape = CircleShape,
                color = iconBgColor
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(iconSize)
                        .padding(iconPadding),
                    tint = iconColor
                )
            }

            is Int -> Surface(
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    onIconPositioned(
                        coordinates
                    )
                },
                shape = CircleShape,
                color = iconBgColor
            ) {
                Icon(
                    painter = painterResource(id = icon),
                    contentDescription = null,
                    modifier = Modifier
                        .size(iconSize)
                        .padding(iconPadding),
                    tint = iconColor
                )
            }
        }

        // A fixed gap between the icon circle and the text, the same in every entry.
        Spacer(Modifier.width(20.dp))

        TrialLinearExplanation(header, body, textColor)
    }
}

/**
 * The RowScope receiver means this can only be called inside a Row, although its body uses nothing
 * from that scope. It stacks a bold header over the body, both at 16sp, and the body wraps within
 * the width the Row leaves over.
 */
@Composable
fun RowScope.TrialLinearExplanation(
    header: String,
    body: String,
    textColor: Color,
) {
    Column(verticalArrangement = Arrangement.Top) {
        Text(
            text = header,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Text(
            text = body,
            color = textColor,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}
