/*
 * Renders a scrollable list of subscription detail blocks from a SubscriptionInfoStateModel and
 * lets the user change a subscription's billing plan. Each record is paired with its Subscription,
 * and its rows show name, status, price, billing schedule, expiry or renewal date and platform,
 * followed by a manage button that calls back into the state model with that record. The price row
 * can be tapped: depending on the record's platform and content type, it launches the subscription
 * overview screen, opens a two-step pricing dialog, or calls the manage callback. The dialog first
 * lists base plans as radio buttons, then shows a confirmation with the new price and start date,
 * and only then passes the chosen plan to onUpdateSubscriptionBasePlan. Helpers at the end turn
 * status codes into string resources and format expiry timestamps, given in seconds, as localized
 * dates.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUtil
import quabevio.melvovio.fragments.subscriptions.stateModels.SubscriptionInfoStateModel
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

import unnamed.CalendarDate
import unnamed.OtString
import unnamed.StringFormatHelper
import unnamed.SubscriptionRecord

@Composable
fun SubscriptionInfoComponent(infoStateModel: SubscriptionInfoStateModel) {
    // The padding is applied before verticalScroll, so the horizontal margin stays fixed while the
    // content scrolls inside it.
    Column(modifier = Modifier.padding(horizontal = 16.dp)
        .verticalScroll(state = rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // Each entry is destructured into the stored record and the Subscription whose base plans
        // give prices and durations for it.
        infoStateModel.subscriptions.forEachIndexed { index, (subscriptionInfo, subscription) ->
            SubscriptionInfo(subscriptionInfo,
                subscription,
                infoStateModel.onUpdateSubscriptionBasePlan,
                onManageSubscription = { infoStateModel.onManageSubscription(subscriptionInfo) },
            )
            // Spacers go only between blocks. With three subscriptions, lastIndex is 2, so spacers
            // follow indexes 0 and 1 and nothing trails the last block.
            if (index != infoStateModel.subscriptions.lastIndex) {
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}

/**
 * Emits one block of label/value rows. The ColumnScope receiver means it must be called from
 * inside a Column, which stacks the rows and spacers vertically.
 */
@Composable
private fun ColumnScope.SubscriptionInfo(subscriptionInfo: SubscriptionRecord,
                                         subscription: Subscription,
                                         onUpdateSubscriptionBasePlan: (BasePlan) -> Unit,
                                         onManageSubscription: () -> Unit) {
    Row(modifier = Modifier
        .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top) {
        SubscriptionInfoField(text = stringResource(R.string.subscription))
        // A null name from the record falls back to the "unknown" string rather than leaving the
        // value empty.
        SubscriptionInfoField(text = subscriptionInfo.GetName() ?: stringResource(R.string.unknown))
    }
    Spacer(modifier = Modifier.height(10.dp))
    Row(modifier = Modifier
        .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top) {
        SubscriptionInfoField(text = stringResource(R.string.subscription_status))
        // The record's status code is mapped to a string resource id before lookup, so an
        // unrecognised code still shows "unknown".
        SubscriptionInfoField(text = stringResource(getSubscriptionStatusString(subscriptionInfo)))
    }
    Spacer(modifier = Modifier.height(10.dp))
    Row(modifier = Modifier
        .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top) {
        SubscriptionInfoField(text = stringResource(R.string.subscription_pricing))
        // The price cell is its own composable because it holds the pricing dialog state and the
        // tap handling for this block.
        SubscriptionPrice(subscriptionInfo, subscription, onUpdateSubscriptionBasePlan, onManageSubscription)
    }
    Spacer(modifier = Modifier.height(10.dp))
    Row(modifier = Modifier
        .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top) {
        SubscriptionInfoField(text = stringResource(R.string.subscription_billing_schedule))
        // The billing schedule comes from the base plan whose id equals the record's billing_id.
        // If no plan matches, or it has no duration, the "unknown" string is shown.
        val basePlan = subscription.getBasePlanForBasePlanId(subscriptionInfo.getInt64AtColumnNamed("billing_id"))
        SubscriptionInfoField(text = stringResource(basePlan?.duration?.titleRes ?: R.string.unknown))
    }
    Spacer(modifier = Modifier.height(10.dp))
    Row(modifier = Modifier
        .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top) {
        // The label and the value both come from the record's expiry: the label switches between
        // renewal and expiration wording, while the date shown is the same.
        SubscriptionInfoField(text = stringResource(getExpirationLabel(subscriptionInfo)))
        SubscriptionInfoField(text = getExpirationString(subscriptionInfo))
    }
    Spacer(modifier = Modifier.height(10.dp))
    Row(modifier = Modifier
        .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top) {
        SubscriptionInfoField(text = stringResource(R.string.subscription_platform))
        // An unrecognised platform yields null from getPurchasePlatformString, and the cell is
        // then left blank.
        SubscriptionInfoField(text = SubscriptionUtil.getPurchasePlatformString(subscriptionInfo.GetPlatform()) ?: "")
    }
    Spacer(modifier = Modifier.height(10.dp))
    // This button uses the same manage callback that the price row uses for platforms other than
    // 2.
    OTButton(buttonText = stringResource(R.string.subscription_manage),
        onClick = onManageSubscription,
        modifier = Modifier.fillMaxWidth(),
        fontSize = 17.sp)
}

@Composable
private fun SubscriptionInfoField(text: String) {
    Text(
        text = text,
        color = QuabeVioTheme.colors.otThemedText,
        fontSize = 17.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
       )
}

@Composable
private fun SubscriptionPrice(subscriptionInfo: SubscriptionRecord,
                              subscription: Subscription,
                              onUpdateSubscriptionBasePlan: (BasePlan) -> Unit,
                              onManageSubscription: () -> Unit,) {
    // showPricingDialog controls whether the dialog is in the composition. dialogState selects
    // which of its two pages is visible.
    var showPricingDialog by remember { mutableStateOf(false) }
    // 0 for showing pricing, 1 for showing confirmation text
    val dialogState = remember { mutableStateOf(0) }
    // Closing resets both values, so reopening the dialog always starts on the plan list, not on
    // the confirmation page.
    val onDismissDialog: () -> Unit = {
        showPricingDialog = false
        dialogState.value = 0
    }
    // The context is read during composition because the click lambda below cannot read
    // composition locals itself.
    val context = LocalContext.current
    Row(modifier = Modifier
        .clickable {
            // Platform 2: content type 2 opens the subscription overview, any other type shows the pricing dialog
            if (subscriptionInfo.GetPlatform() == 2) {
                // Only content type 2 on platform 2 opens the overview screen, and it is
                // preselected with the record's subscription_id and billing_id.
                if (subscriptionInfo.getContentType() == 2) {
                    val subscriptionId = subscriptionInfo.getInt64AtColumnNamed("subscription_id")
                    val billingId = subscriptionInfo.getInt64AtColumnNamed("billing_id")
                    SubscriptionLauncher.launchSubscriptionActivity(context,
                        SubscriptionScreenRoutes.SubscriptionOverviewScreen.withArgs(prefSubscriptionId = subscriptionId, prefBasePlanId = billingId, fromLocationEnum = SubscriptionLocationsEnum.UNKNOWN))
                } else if (subscriptionInfo.getContentType() != 2) {
                    showPricingDialog = true
                }
            } else {
                // Records on any other platform skip the dialog and go straight to the manage
                // callback.
                onManageSubscription()
            }
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        // The shown price is that of the plan matching billing_id. It is blank when no plan
        // matches.
        val basePlan = subscription.getBasePlanForBasePlanId(subscriptionInfo.getInt64AtColumnNamed("billing_id"))
        SubscriptionInfoField(text = basePlan?.price ?: "")
        Spacer(modifier = Modifier.width(2.dp))
        Icon(modifier = Modifier.align(Alignment.CenterVertically),
            imageVector = Icons.Default.ExpandMore,
            contentDescription = null,
            tint = QuabeVioTheme.colors.otBlackOrWhiteB3)
    }

    if (showPricingDialog) {
        val basePlans = subscription.basePlans
        // This remember sits inside the showPricingDialog branch, so its state is discarded when
        // the dialog closes. Each opening seeds it again: the plan matching billing_id, otherwise
        // the first plan, otherwise null when the list is empty.
        val selectedBasePlan = remember {
            mutableStateOf(subscription.getBasePlanForBasePlanId(subscriptionInfo.getInt64AtColumnNamed("billing_id")) ?: basePlans.firstOrNull())
        }
        // Computed once per composition of the dialog. A null value switches the confirmation page
        // to an error message and the confirm button to "OK".
        val newBillingStartDateAsString = getNewBillingStartDateAsString(subscriptionInfo)
        CustomAlertDialog(onDismiss = onDismissDialog,
            ComposableSingletonsSubscriptionInfoComponentKt.updatePricingDialogTitle,
            text = {
                val modifier = Modifier.padding(TOP_PADDING_CUSTOM_DIALOG).padding(HORIZONTAL_PADDING_CUSTOM_DIALOG)
                if (dialogState.value == 0) {
                    // With no base plans there is nothing to choose, so an error text replaces the
                    // radio list. The OK button still advances to the second page.
                    if (basePlans.isEmpty()) {
                        Text(text = stringResource(R.string.subscription_unknown_error), modifier = modifier,
                            color = QuabeVioTheme.colors.otThemedText, fontSize = 17.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
                    } else {
                        PriceRadioButtons(list = basePlans,
                            plan = selectedBasePlan.value,
                            onBasePlanSelected = { basePlan ->
                                selectedBasePlan.value = basePlan
                            },
                            modifier = modifier,)
                    }
                } else if (dialogState.value == 1) {
                    if (newBillingStartDateAsString == null) {
                        Text(text = stringResource(R.string.subscription_unknown_error), modifier = modifier,
                            color = QuabeVioTheme.colors.otThemedText, fontSize = 17.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
                    } else {
                        // Builds "price / duration" from the selected plan, falling back to an
                        // empty price and the "unknown" duration, then inserts it and the start
                        // date into the named pricing template.
                        val newPrice = OtString.formatNamed(stringResource(R.string.subscriptions_new_pricing_verbiage),
                            StringFormatHelper.concatThree(selectedBasePlan.value?.price ?: "",
                                " / ",
                                stringResource(selectedBasePlan.value?.duration?.titleRes ?: R.string.unknown)),
                                newBillingStartDateAsString)
                        Text(text = newPrice.value, modifier = modifier, color = QuabeVioTheme.colors.otThemedText,
                            fontSize = 17.sp, fontFamily = QuabeVioTheme.typography.sourceSansPro)
                    }
                }

            },
            onConfirmButton = {
                if (dialogState.value == 0) {
                    // On the plan list page, confirming only moves to the confirmation page. No
                    // plan change is sent yet.
                    OTTextOnlyButton(buttonText = stringResource(R.string.ok).uppercase(Locale.getDefault()),
                        textColor = QuabeVioTheme.colors.otAccentColor,
                        onButtonClick = {
                            dialogState.value = 1
                        }, fontSize = 17.sp)
                } else {
                    // The label reads "Continue" when a start date could be computed, and "OK"
                    // when the page is showing the error text.
                    OTTextOnlyButton(buttonText = (if (newBillingStartDateAsString != null) {
                        stringResource(R.string.settings_continue).uppercase(Locale.getDefault())
                        } else { stringResource(R.string.ok).uppercase(Locale.getDefault()) }),
                        textColor = QuabeVioTheme.colors.otAccentColor,
                        onButtonClick = {
                            selectedBasePlan.value?.let {
                                // The plan is handed to onUpdateSubscriptionBasePlan only when
                                // both a plan is selected and a start date exists. A null plan or
                                // a missing date closes the dialog instead.
                                if (newBillingStartDateAsString != null) {
                                    onUpdateSubscriptionBasePlan(it)
                                } else {
                                    onDismissDialog()
                                }
                            } ?: onDismissDialog()
                        }, fontSize = 17.sp)
                }
            },
            onDismissButton = {
                OTTextOnlyButton(buttonText = stringResource(R.string.cancel).uppercase(Locale.getDefault()),
                    textColor = QuabeVioTheme.colors.otDestructiveColor,
                    onButtonClick = onDismissDialog, fontSize = 17.sp)})
    }
}

@Composable
private fun ColumnScope.PriceRadioButtons(list: List<BasePlan>,
                                          plan: BasePlan?,
                                          onBasePlanSelected: (BasePlan) -> Unit,
                                          modifier: Modifier) {
    // One row per plan. The caller's modifier is applied to every row, so each row repeats the
    // dialog's top and horizontal padding.
    list.forEach { it ->
        val price = StringFormatHelper.concatThree(it.price, " / ", stringResource(it.duration.titleRes))
        // Selection compares basePlanId rather than object identity, so a plan equal by id to the
        // current one shows as selected. A null plan selects nothing.
        val boolean = plan != null && plan.basePlanId == it.basePlanId
        // Both the whole row and the radio button itself report the same plan, so tapping the text
        // also selects it.
        Row(modifier = modifier
            .clickable { onBasePlanSelected(it) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = boolean,
                onClick = {onBasePlanSelected(it)},
                colors = RadioButtonDefaults.colors(selectedColor = QuabeVioTheme.colors.otAccentColor))
            Text(text = price, color = QuabeVioTheme.colors.otThemedText, fontSize = 17.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro)
        } }
}

/**
 * Maps the record's numeric status to a label: 1 active, 2 expired, 3 trial, 4 billing issue, 5
 * cancelled, and any other value to "unknown".
 */
private fun getSubscriptionStatusString(it: SubscriptionRecord): Int {
    return when (it.GetStatus()) {
        5 -> R.string.sync_status_cancelled
        1 -> R.string.app_consent_active
        2 -> R.string.subscription_expired
        3 -> R.string.trial_word
        4 -> R.string.billing_issue
        else -> {
            R.string.unknown
        }
    }
}

private fun getNewBillingStartDateAsString(subscriptionInfo: SubscriptionRecord): String? {
    val expires = subscriptionInfo.GetExpires().toJodaDateTime()
    val expires2 = subscriptionInfo.GetExpires()
    // The safe call makes a null expiry produce a null result instead of throwing.
    val expiresUnixSeconds = expires2?.toUnixSeconds()
    val nowUnixSeconds = CalendarDate().toUnixSeconds()
    // The later of expiry and now becomes the new billing start. For example, with an expiry of
    // 500 and now of 800 seconds, 800 is used, so a lapsed subscription starts from now.
    val max = if (expiresUnixSeconds != null) { max(expiresUnixSeconds, nowUnixSeconds) } else { null }
    // The seconds value is converted to Long and multiplied by 1000 to get milliseconds for Date,
    // then formatted with the abbreviated-month, day and four-digit-year pattern in the default
    // locale.
    return max?.let { Date(max.toLong() * 1000L).let { SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(it) } }
}

/**
 * A record that will renew shows the renewal-date label; otherwise it shows the expiration-date
 * label.
 */
private fun getExpirationLabel(subscriptionInfo: SubscriptionRecord) = if (subscriptionInfo.IsWillRenew()) {
    R.string.subscription_renewal_date
} else {
    R.string.subscription_exp_date
}

private fun getExpirationString(subscriptionInfo: SubscriptionRecord): String {
    // The expiry in seconds is scaled to milliseconds and formatted in the locale's MEDIUM date
    // style, so the layout follows the device language.
    return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(subscriptionInfo.GetExpires().toUnixSeconds() * 1000L)
}
