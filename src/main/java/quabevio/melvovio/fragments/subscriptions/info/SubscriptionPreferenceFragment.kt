/*
 * Lists the user's active subscriptions and sends a tap on a row's upgrade/downgrade arrow either
 * to an in-app dialog or to a subscription management page. onViewCreated asks
 * SubscriptionInfoUtil for the active subscriptions and builds the adapter in its callback.
 * onCreateView registers the fragment on the IAP event bus, so a post-purchase event fetches the
 * list again and pushes it into that same adapter. The adapter calls back into
 * onClickedUpgradeDowngradeArrow, which needs the fragment to still have an activity and a
 * fragment manager.
 */
package quabevio.melvovio.fragments.subscriptions.info

import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.subscriptions.UpgradeDowngradeDialogCompat
import quabevio.melvovio.util.UIUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.SubscriptionInfo

class SubscriptionPreferenceFragment : Fragment(), SubscriptionInfoAdapter.Callback {
    private lateinit var recycler_view: RecyclerView
    /**
     * Assigned only inside the lookup callback in onViewCreated, and only while the fragment has
     * an activity and is not detached; onEvent reuses this instance instead of building a new one.
     */
    private lateinit var mAdapter: SubscriptionInfoAdapter

    /**
     * The dialog is used only when Play Billing is available and allows a purchase for this
     * subscription's id; in every other case the management page opens from the given context.
     */
    private fun optShowUpgradeDowngradeDialog(context: Context, fragmentManager: FragmentManager, subscription: SubscriptionInfo) {
        val manager = GooglePlayBillingManager
        if (manager.isGooglePlayBillingAvailable() &&
                manager.shouldAllowPurchaseGooglePlay(subscription.GetSubscriptionId())) {
            showUpgradeDowngradeDialog(fragmentManager, subscription)
        } else {
            SubscriptionUrlUtil.showSubscriptionManagementPage(context)
        }
    }

    /**
     * The dialog reads the subscription id and billing id as longs from its arguments under these
     * two keys, so the key strings must match what the dialog expects.
     */
    private fun showUpgradeDowngradeDialog(fragmentManager: FragmentManager, subscription: SubscriptionInfo) {
        val bundle = Bundle().apply {
            putLong("KEY_SUBSCRIPTION_ID", subscription.GetSubscriptionId())
            putLong("KEY_BILLING_ID", subscription.GetBillingId())
        }
        UpgradeDowngradeDialogCompat().apply {
            arguments = bundle
            show(fragmentManager, "UpgradeDowngradeDialog")
        }
    }

    override fun onClickedUpgradeDowngradeArrow(subscription: SubscriptionInfo) {
        // Returns without doing anything when the fragment has lost its activity or fragment
        // manager, for example after it leaves the screen.
        val activity = activity ?: return
        val fragmentManager = fragmentManager ?: return
        optShowUpgradeDowngradeDialog(activity, fragmentManager, subscription)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration runs on every view creation, before the layout is inflated, so events can
        // arrive as soon as the view exists.
        EventBusIap.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_subscription_info, container, false)
    }

    @Subscribe
    fun onEvent(event: EventPostPurchaseEvent) {
        SubscriptionInfoUtil.findActiveSubscriptions { subscriptions ->
            mAdapter.updateSubscriptionDataset(subscriptions)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_view = view.findViewById(R.id.recycler_view)

        recycler_view.setLayoutManager(LinearLayoutManager(activity))
        // The callback checks attachment before touching the view because it may run after the
        // fragment is gone.
        SubscriptionInfoUtil.findActiveSubscriptions { subscriptions ->
            if (activity != null && !isDetached) {
                mAdapter = SubscriptionInfoAdapter(subscriptions, this)
                recycler_view.setAdapter(mAdapter)
            }
        }

        // Limit the list width on wide screens.
        recycler_view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself on its first call, so the width check runs once per
                // view.
                v?.removeOnLayoutChangeListener(this)
                // With a screen density of 2, a list 1400 px wide is over the 1200 px threshold
                // and is narrowed to 1100 px; a list 1000 px wide keeps its width.
                if (right - left > UIUtils.convertDpToPixels(600f)) {
                    // The existing layout params are changed and assigned back, which makes the
                    // view apply the new width.
                    val lp: ViewGroup.LayoutParams = recycler_view.layoutParams
                    lp.width = UIUtils.convertDpToPixels(550f).toInt()
                    recycler_view.layoutParams = lp
                }
            }
        })
    }
}
