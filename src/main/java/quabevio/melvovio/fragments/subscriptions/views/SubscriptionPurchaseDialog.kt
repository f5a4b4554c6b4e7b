/*
 * Shows the dialog that follows a subscription purchase, in one of two forms chosen by
 * isFromFirstRun. Outside first run, it reads the first subscription record for the billing id and
 * titles the dialog with its selection slot count when that count is positive. OK there posts a
 * choose-volumes event, while Later or dismissal pops back to the redirect route. In first run, a
 * purchased message is shown, and both dismissal and OK navigate to the finish route.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.firstRun.views.FirstRunScreenRoutes
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionChooseVolumesEvent
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionEventBus
import quabevio.melvovio.themes.QuabeVioTheme

import core.otBook.library.otLibrary

import java.util.Locale

import unnamed.SubscriptionRecord

@Composable
fun SubscriptionPurchaseDialog(
	basePlanId: Long,
	isFromFirstRun: Boolean,
	navController: NavHostController
) {
	if (!isFromFirstRun) {
		// Passing false keeps the redirect route on the stack and removes only the entries above
		// it; this lambda serves both dismissal and the Later button.
		val closeDialog: () -> Unit = { navController.popBackStack("navigation_redirect_route", false) }
		val chooseVolumes = remember(basePlanId) {
			{
				SubscriptionEventBus.getDefault()?.post(SubscriptionChooseVolumesEvent(basePlanId))
				// Ending with Unit keeps the lambda typed as () -> Unit whatever post returns;
				// with a null bus nothing is posted.
				Unit
			}
		}
		// Number of volume selection slots of the first subscription found for the plan
		val selectionSlotCount = remember {
			val subscriptions = SubscriptionRecord.forBillingId(basePlanId, otLibrary.getInstance())
			val subscription = if (subscriptions.items.size == 0) null else subscriptions.getAt(0L)
			// The type check also rejects null, so an empty result or a count of zero or less
			// yields 0.
			if (subscription is SubscriptionRecord && subscription.getInt64AtColumnNamed("selection_slot_count") > 0L) {
				subscription.getInt64AtColumnNamed("selection_slot_count")
			} else {
				0L
			}
		}
		val selectionText = if (selectionSlotCount > 0L) {
			// A count of 3 is formatted into the question string's placeholder.
			stringResource(R.string.subscription_choose_volumes_now_question).format(selectionSlotCount)
		} else {
			stringResource(R.string.subscription_choose_volumes)
		}
		CustomAlertDialog(
			onDismiss = closeDialog,
			title = selectionText,
			text = stringResource(R.string.subscription_also_later_in_library),
			onConfirmButton = { OTTextOnlyButton(stringResource(R.string.ok).uppercase(Locale.ROOT), QuabeVioTheme.colors.otMainForeground, chooseVolumes) },
			onOptionalThirdButton = { OTTextOnlyButton(stringResource(R.string.subscription_later).uppercase(Locale.ROOT), QuabeVioTheme.colors.otMainForeground, closeDialog) }
		)
	} else {
		val onFinishFirstRun =	{ navController.navigate(
			FirstRunScreenRoutes.FinishFirstRunRoute.withArgs("subscription_purchase"))
		}
		// Every way out of this dialog leads to the finish route.
		CustomAlertDialog(
			onDismiss = { onFinishFirstRun.invoke() },
			title = {  },
			text = { Text(stringResource(R.string.subscription_dialog_purchased_message)) },
			onConfirmButton = {
				OTButton(
					stringResource(R.string.ok).uppercase(Locale.ROOT),
					{
						onFinishFirstRun.invoke()
					},
					Modifier
						.padding(HORIZONTAL_PADDING_CUSTOM_DIALOG)
						.fillMaxWidth(),
					QuabeVioTheme.colors.otWhiteOrBlack
				)
			}
		)
	}
}
