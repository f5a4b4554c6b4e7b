package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionDuration

/**
 * The plans and caption text that the purchase button previews show.
 */
internal fun PackageOfTypeAndDuration(basePlanId: String, duration: SubscriptionDuration): BasePlan =
    BasePlan().also {
        it.basePlanId = basePlanId.toLong()
        it.duration = duration
    }

/** A monthly plan at $7.49 with a shown 7-day trial. */
internal fun CreateTestBasePackage(): BasePlan =
    PackageOfTypeAndDuration("010", SubscriptionDuration.OneMonth).also {
        it.price = "$7.49"
        it.trialPeriod = "7-day"
        it.daysInTrial = 7
        it.canShowOffer = true
    }

@Composable
internal fun EBRText(text: String, color: Color) {
    Text(text = text, color = color)
}
