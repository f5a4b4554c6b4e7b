/*
 * Hosts the Compose account status screen and reacts to subscription and account events sent over
 * two event buses. The activity is subscribed to SubscriptionEventBus and AccountStatusEventBus
 * only between onResume and onPause, so its @Subscribe handlers run only while it is in the
 * foreground. A purchase event starts the Google Play billing flow, a subscription chooser event
 * opens a subscription management page, and a sign-out event closes this activity and opens the
 * login container. The composable screen gets finish and a switch-account callback that opens the
 * same login container while this activity stays open.
 */
package quabevio.melvovio.fragments.accountStatus

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.LoginOTContainerFragment
import quabevio.melvovio.fragments.accountStatus.events.AccountStatusEventBus
import quabevio.melvovio.fragments.accountStatus.events.AccountStatusSignOutEvent
import quabevio.melvovio.fragments.accountStatus.views.AccountStatusScreen
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.events.ShowSubscriptionChooser
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionEventBus
import quabevio.melvovio.fragments.subscriptions.events.SubscriptionPurchaseEvent
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.themes.QuabeVioTheme
import com.melvovio.bible.BaseActivity
import org.greenrobot.eventbus.Subscribe

/**
 * The activity for managing an users account.
 */
class AccountStatusActivity() : BaseActivity() {

    @Subscribe
    fun onEvent(event: SubscriptionPurchaseEvent) {
        // When billing is not available, the event is dropped and no flow or message is shown.
        if (GooglePlayBillingManager.isGooglePlayBillingAvailable()) {
            GooglePlayBillingManager.launchSubscriptionBillingFlow(this, event.basePlan)
        }
    }

    @Subscribe
    fun onEvent(event: AccountStatusSignOutEvent) {
        // The account screen is finished first, then the login container is launched into
        // activity_fragment_container with this launch source.
        finish()

        val args = Bundle()
        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
        args.putString("launchsource", "AccountStatusFragment")
        OTFragmentActivity.launch(this, LoginOTContainerFragment::class.java, args)
    }

    @Subscribe
    fun onEvent(event: ShowSubscriptionChooser) {
        SubscriptionUrlUtil.determineSubscriptionManagementPage(this, event.subscription, SubscriptionLocationsEnum.ACCOUNT_DETAILS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            QuabeVioTheme {
                Box(
                    modifier = Modifier
                        .background(QuabeVioTheme.colors.otLibraryBackground)
                        .safeDrawingPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Switching account builds the same arguments as sign-out but leaves this
                    // activity open.
                    AccountStatusScreen(
                        finish = ::finish,
                        onSwitchAccount = {
                            val args = Bundle()
                            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                            args.putString("launchsource", "AccountStatusFragment")
                            OTFragmentActivity.launch(this@AccountStatusActivity, LoginOTContainerFragment::class.java, args)
                        }
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        //Pause our listeners
        SubscriptionEventBus.getDefault()?.unregister(this)
        // Unregistering here pairs with the registration in onResume, so no handler runs while the
        // activity is paused.
        AccountStatusEventBus.default?.unregister(this)
    }

    override fun onResume() {
        //Resume our listeners
        if (SubscriptionEventBus.getDefault() != null && !SubscriptionEventBus.getDefault()!!.isRegistered(this)) {
            // EventBus throws if an already registered subscriber registers again, so the
            // isRegistered check guards repeated resumes, and a null bus is skipped.
            SubscriptionEventBus.getDefault()?.register(this)
        }

        if (AccountStatusEventBus.default != null && !AccountStatusEventBus.default!!.isRegistered(this)) {
            AccountStatusEventBus.default?.register(this)
        }

        super.onResume()
    }
}
