/*
 * Shows a list of subscription records in a RecyclerView, binding each one to an item layout with
 * its name, status, price, billing period, renewal or expiry date and platform. The billing period
 * is looked up in the marketing feed by the record's billing id. The manage button opens a
 * management page only when the row's context is an Activity. The price arrow passes the wrapped
 * subscription to the owner's Callback. Replacing the list goes through updateSubscriptionDataset,
 * which rebinds every row.
 */
package quabevio.melvovio.fragments.subscriptions.info

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUtil
import java.text.DateFormat
import java.util.Locale
import unnamed.SubscriptionInfo

/**
 * subscriptions is a var so updateSubscriptionDataset can swap it; getItemCount and
 * onBindViewHolder both read it by position.
 */
class SubscriptionInfoAdapter(
    var subscriptions: List<SubscriptionWrapper>,
    val callback: Callback
) :
    RecyclerView.Adapter<SubscriptionInfoViewHolder>() {
    /**
     * A fun interface, so the owner can pass a lambda; it receives the inner subscription, not the
     * wrapper.
     */
    fun interface Callback {
        fun onClickedUpgradeDowngradeArrow(subscription: SubscriptionInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionInfoViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return SubscriptionInfoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_subscription_info_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SubscriptionInfoViewHolder, position: Int) {
        val subscriptionWrapper = subscriptions[position]

        holder.subscriptionName.text = subscriptionWrapper.GetName()
        holder.subscriptionStatus.text = getSubscriptionStatusString(
            holder.itemView.context, subscriptionWrapper
        )
        holder.subscriptionPrice.text = subscriptionWrapper.price

        // If no feed entry has a matching plan, the text falls back to "Unknown".
        holder.billingSchedule
            .text = getBillingPeriod(holder.itemView.context, subscriptionWrapper)
        holder.subscriptionExpirationLabel.text = getExpirationLabel(
            holder.itemView.context, subscriptionWrapper
        )
        holder.subscriptionExpiration
            .text = getExpirationString(subscriptionWrapper)
        holder.subscriptionPlatform.text =
            SubscriptionUtil.getPurchasePlatformString(subscriptionWrapper.GetPlatform())

        // Listeners are set again on every bind, so a recycled holder acts on the record now at
        // this position rather than on the one it showed before.
        holder.manageSubscriptionButton.setOnClickListener { v: View ->
            onManageClicked(holder, subscriptionWrapper, v)
        }

        holder.expandPriceButton.setOnClickListener { v: View ->
            onUpgradeArrowClicked(this, subscriptionWrapper, v)
        }
    }

    companion object {
        @JvmStatic
        fun onManageClicked(holder: SubscriptionInfoViewHolder, subscriptionWrapper: SubscriptionWrapper, v: View) {
            val context = holder.itemView.context
            // The management page needs an Activity; with any other context, the click does
            // nothing.
            if (context is Activity) {
                SubscriptionUrlUtil.determineSubscriptionManagementPage(
                    context, subscriptionWrapper,
                    SubscriptionLocationsEnum.ACCOUNT_DETAILS
                )
            }
        }

        @JvmStatic
        fun onUpgradeArrowClicked(adapter: SubscriptionInfoAdapter, subscriptionWrapper: SubscriptionWrapper, v: View) {
            adapter.callback.onClickedUpgradeDowngradeArrow(subscriptionWrapper.subscription)
        }
    }

    override fun getItemCount(): Int {
        return subscriptions.size
    }

    /**
     * The lint warning is suppressed because the whole list is replaced, so every row is rebound
     * instead of computing a diff.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateSubscriptionDataset(newSubscriptions: List<SubscriptionWrapper>) {
        this.subscriptions = newSubscriptions
        notifyDataSetChanged()
    }

    private fun getBillingPeriod(
        context: Context,
        subscription: SubscriptionInfo
    ): String {
        //the marketing feed may not be available, in which case we
        //fall back to a non-catastrophic "Unknown"
        val modLDS =
            SubscriptionFeedParser.subscriptionMarketingFeed.value
        val subscriptions = modLDS?.subscriptions
        if (subscriptions != null) { //iterate over our list of subscription choices
            // The first feed entry that has a base plan for this billing id wins, and that plan's
            // duration title becomes the text.
            for (s in subscriptions) {
                val basePlan =
                    (s.getBasePlanForBasePlanId(subscription.GetBillingId()))
                if (basePlan != null) { //and break out at the first one that matches
                    return context.getString(basePlan.duration.titleRes)
                }
            }
        } //we could not determine the period so we return unknown
        return "Unknown"
    }

    private fun getExpirationLabel(context: Context, subscription: SubscriptionInfo): String {
        // Rows that will renew get the renewal-date label; all others get the expiry-date label.
        return if (subscription.IsWillRenew()) {
            context.getString(R.string.subscription_renewal_date)
        } else context.getString(R.string.subscription_exp_date)
    }

    private fun getExpirationString(subscription: SubscriptionInfo): String {
        val expirationDate = subscription.GetExpires()
        // The MEDIUM style is formatted in the device locale, so 86400 seconds becomes 86400000
        // ms, a date one day after the epoch.
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        // expiration is stored in seconds, the formatter expects milliseconds
        return dateFormat.format(expirationDate.toUnixSeconds() * 1000)
    }

    private fun getSubscriptionStatusString(
        context: Context,
        subscription: SubscriptionInfo
    ): String {
        // Only codes 1 to 5 have their own text; 0, negative values and anything above 5 show as
        // unknown.
        return when (subscription.GetStatus()) {
            1 -> context.getString(R.string.app_consent_active)
            2 -> context.getString(R.string.subscription_expired)
            3 -> context.getString(R.string.trial_word)
            4 -> context.getString(R.string.billing_issue)
            5 -> context.getString(R.string.sync_status_cancelled)
            else -> context.getString(R.string.unknown)
        }
    }
}
