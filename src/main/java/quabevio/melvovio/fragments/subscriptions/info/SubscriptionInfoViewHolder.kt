/*
 * Caches the views of one subscription row when the holder is built, so binding code can fill text
 * and attach click handlers without repeating the lookups.
 */
package quabevio.melvovio.fragments.subscriptions.info

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

@StabilityInferred(parameters = 0)
class SubscriptionInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each lookup runs once at construction, and a missing id makes the non-null property throw
     * right there.
     */
    val subscriptionName: TextView = view.findViewById<TextView>(R.id.subscription_name)
    val subscriptionStatus: TextView = view.findViewById<TextView>(R.id.subscription_status)

    val subscriptionPrice: TextView = view.findViewById<TextView>(R.id.subscription_price)
    /**
     * Typed as a plain View, so any widget may use this id.
     */
    val expandPriceButton: View = view.findViewById<View>(R.id.expand_price)

    val billingSchedule: TextView = view.findViewById<TextView>(R.id.billing_schedule)

    val subscriptionExpirationLabel: TextView = view.findViewById<TextView>(R.id.subscription_expiration_label)
    val subscriptionExpiration: TextView = view.findViewById<TextView>(R.id.subscription_expiration)
    val subscriptionPlatformLabel: TextView = view.findViewById<TextView>(R.id.subscription_platform_label)
    val subscriptionPlatform: TextView = view.findViewById<TextView>(R.id.subscription_platform)
    /**
     * The view with this id must be a Button or subclass, or construction fails on the cast.
     */
    val manageSubscriptionButton: Button = view.findViewById<Button>(R.id.manage_subscription_button)
}
