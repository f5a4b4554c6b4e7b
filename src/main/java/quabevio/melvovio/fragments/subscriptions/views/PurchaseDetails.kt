/*
 * Renders a subscription purchase panel. It resolves a color palette from the subscription's
 * purchaseDetails for light or dark mode. It shows a collapsible section for choosing a
 * subscription and one of its base plans, then a purchase button and, in some locations, a "Maybe
 * Later" link. The caller owns the selected subscription and plan: every choice goes out through a
 * callback, and the panel only reflects the values it is recomposed with. The only local state is
 * whether the selection section is visible, and hidePurchaseSection drives it.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.themes.colorData.toColor
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * None of the callbacks are wrapped; selection, purchase and dismissal events reach the caller
 * unchanged, so the caller must pass the new subscription and plan back in for the highlight to
 * move.
 */
@Composable
internal fun PurchaseDetails(subscription: Subscription,
                            plan: BasePlan,
                            subscriptions: List<Subscription>,
                            chooseText: String?,
                            onSubscriptionSelected: (Subscription) -> Unit,
                            onBasePlanSelected: (BasePlan) -> Unit,
                            onPurchaseClick: (BasePlan?) -> Unit,
                            onMaybeLater: () -> Unit,
                            hidePurchaseSection: Boolean,
                            isDark: Boolean,
                            fromLocation: SubscriptionLocationsEnum) {
    // Each color picks the dark or light field of purchaseDetails by isDark. It falls back to a
    // fixed constant when purchaseDetails or that field is null. Both branches share the same
    // fallback, so isDark only changes the result when the details supply colors.
    val backgroundColor =
        if(isDark) {
            subscription.purchaseDetails?.backgroundDarkColor?.toColor() ?: Color(0xffEBCA6D)
        }
        else {
            subscription.purchaseDetails?.backgroundColor?.toColor() ?: Color(0xffEBCA6D)
        }
    // textColor is shared by both selection labels and the "Maybe Later" link.
    val textColor =
        if(isDark) {
            subscription.purchaseDetails?.textDarkColor?.toColor() ?: Color(0xff1B435A)
        }
        else {
            subscription.purchaseDetails?.textColor?.toColor() ?: Color(0xff1B435A)
        }
    val buttonColor =
        if(isDark) {
            subscription.purchaseDetails?.buttonDarkColor?.toColor() ?: Color(0xffffffff)
        }
        else {
            subscription.purchaseDetails?.buttonColor?.toColor() ?: Color(0xffffffff)
        }
    // The selected pair (background and text) marks the chosen option and the plain pair marks the
    // others; the purchase button receives both pairs.
    val buttonSelectedColor =
        if(isDark) {
            subscription.purchaseDetails?.buttonSelectedDarkColor?.toColor() ?: Color(0xff1B435A)
        }
        else {
            subscription.purchaseDetails?.buttonSelectedColor?.toColor() ?: Color(0xff1B435A)
        }
    val buttonBorderColor =
        if(isDark) {
            subscription.purchaseDetails?.buttonBorderDarkColor?.toColor() ?: Color(0xff0C2D32)
        }
        else {
            subscription.purchaseDetails?.buttonBorderColor?.toColor() ?: Color(0xff0C2D32)
        }
    val buttonTextColor =
        if(isDark) {
            subscription.purchaseDetails?.buttonTextDarkColor?.toColor() ?: Color(0xff1B435A)
        }
        else {
            subscription.purchaseDetails?.buttonTextColor?.toColor() ?: Color(0xff1B435A)
        }
    val buttonSelectedTextColor =
        if(isDark) {
            subscription.purchaseDetails?.buttonSelectedTextDarkColor?.toColor() ?: Color(0xffffffff)
        }
        else {
            subscription.purchaseDetails?.buttonSelectedTextColor?.toColor() ?: Color(0xffffffff)
        }
    Column(modifier = Modifier.fillMaxWidth().background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {

        Spacer(Modifier.height(15.dp))
        // The state starts true, so on first composition with hidePurchaseSection false the
        // section is already visible, and the delayed reveal below changes nothing.
        var showPurchaseSelection by remember { mutableStateOf(true) }
        // Keyed on hidePurchaseSection, so each change cancels the running effect and starts a new
        // one. Example: the flag goes true, which hides the section at once, then false, which
        // shows it after 0.5 s. If it turns true again within that 0.5 s, the pending reveal is
        // cancelled and the section stays hidden.
        LaunchedEffect(hidePurchaseSection) {
            if(hidePurchaseSection) {
                showPurchaseSelection = false
            }
            else {
                // Reveal the selection after a short pause
                delay(0.5.toDuration(DurationUnit.SECONDS))
                showPurchaseSelection = true
            }
        }
        // Only the two selectors animate in and out; the purchase button and the link below stay
        // on screen either way.
        AnimatedVisibility(showPurchaseSelection) {
            Column(modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally) {

                SubscriptionSelection(
                    subscriptions = subscriptions,
                    onSelected = onSubscriptionSelected,
                    selectedSubscription = subscription,
                    labelColor = textColor,
                    chooseText = chooseText,
                    buttonTextColor = buttonTextColor,
                    selectedTextColor = buttonSelectedTextColor,
                    buttonBgColor = buttonColor,
                    buttonSelectedBgColor = buttonSelectedColor,
                    buttonBorderColor = buttonBorderColor
                )

                Spacer(Modifier.height(7.dp))

                // The plan list comes from the currently selected subscription, so choosing
                // another subscription replaces the offered plans.
                BasePlanSelection(
                    basePlans = subscription.basePlans,
                    onStudyPlanSelected = onBasePlanSelected,
                    selectedPlan = plan,
                    labelColor = textColor,
                    buttonTextColor = buttonTextColor,
                    selectedTextColor = buttonSelectedTextColor,
                    buttonBgColor = buttonColor,
                    buttonSelectedBgColor = buttonSelectedColor,
                    buttonBorderColor = buttonBorderColor,
                    annualUnderButtonText = subscription.purchaseDetails?.annualUnderButtonText
                )

                Spacer(Modifier.height(7.dp))
            }
        }

        // The arguments are positional and all four colors have the same type, so swapping the
        // selected and plain pairs would still compile but invert the button's styling.
        PurchaseButton(
            plan,
            onPurchaseClick,
            buttonSelectedColor,
            buttonColor,
            buttonSelectedTextColor,
            buttonTextColor
        )

        // The link appears for every location except ACCOUNT_DETAILS. There a 10 dp spacer keeps
        // the bottom padding instead.
        if(fromLocation != SubscriptionLocationsEnum.ACCOUNT_DETAILS) {
            OTTextOnlyButton(
                buttonText = "Maybe Later",
                textColor = textColor,
                onButtonClick = onMaybeLater,
                fontSize = 15.sp,
                textDecoration = TextDecoration.Underline
            )
        }
        else {
            Spacer(Modifier.height(10.dp))
        }
    }
}
