/*
 * Renders the account status screen as a Compose UI whose content comes from an
 * AccountStatusOverviewStateModel passed in by the caller. A top bar offers a close button and an
 * overflow menu that pushes the delete-account route onto accountNavController. Below it, a
 * tappable "logged as" row hands control to onSwitchAccount, and a divider separates it from a
 * subscription section. That section depends on subscriptionViewEnum: TRIAL shows a dismissible
 * marketing panel backed by an activity-scoped view model, and INFO logs a buy source and then
 * shows subscription info from a view model scoped to the local store owner.
 */
package quabevio.melvovio.fragments.accountStatus.views.overviewScreen

import androidx.activity.compose.BackHandler
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.outlined.PersonRemove
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadowAndActionButton
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.fragments.accountStatus.models.AccountStatusOverviewSubscriptionViewEnum
import quabevio.melvovio.fragments.accountStatus.navigation.AccountStatusScreenRoutes
import quabevio.melvovio.fragments.accountStatus.stateModels.AccountStatusOverviewStateModel
import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModel
import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModelFactory
import quabevio.melvovio.fragments.library.views.RGSubscriptionMarketingView
import quabevio.melvovio.fragments.subscriptions.viewModels.SubscriptionInfoViewModel
import quabevio.melvovio.fragments.subscriptions.viewModels.SubscriptionInfoViewModelFactory
import quabevio.melvovio.fragments.subscriptions.views.SubscriptionInfoComponent
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ActivityManager

import core.otFoundation.logging.otSessionStatus

/**
 * The finish callback serves as the top bar's close action. The screen reads no state of its own
 * except the remembered dropdown and hide flags.
 */
@Composable
fun AccountStatusOverviewScreen(finish: () -> Unit, overviewStateModel: AccountStatusOverviewStateModel, accountNavController: NavHostController, onSwitchAccount: () -> Unit) {
    // Passing false as the enabled flag means this handler does not intercept system back presses,
    // so they go to whatever other handler is active.
    BackHandler(false, finish)
    val screenWidth = LocalConfiguration.current.screenWidthDp
    // Wide screens get content capped at 550dp with 25dp side padding, and narrower screens use
    // the exact screen width. For example, an 800dp-wide screen gives a 550dp column, while a
    // 400dp phone gives a 400dp column.
    val modifier: Modifier = if (screenWidth > 550) {
        Modifier
            .widthIn(max = 550.dp)
            .padding(
                horizontal = 25.dp
            )
    } else {
        Modifier.width(width = screenWidth.dp)
    }
    // The full-size Box with TopCenter alignment centres the width-capped Scaffold horizontally on
    // wide screens.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Scaffold(modifier = modifier, topBar = {
            BasicTopBarWithShadowAndActionButton(header = stringResource(id = R.string.setting_olive_tree_account), onBackPressed = finish, icon = Icons.Default.Close, actionButton = {
                var showDropdown by remember { mutableStateOf(false) }
                Box(modifier = Modifier
                    .absolutePadding(right = 16.dp)
                    .clickable { showDropdown = true },
                    contentAlignment = Alignment.TopStart) {
                    Icon(imageVector = Icons.Default.MoreHoriz, contentDescription = null, tint = QuabeVioTheme.colors.otBlackOrWhiteB3)
                    // The menu opens when the icon's Box is clicked, which sets showDropdown.
                    // Tapping outside it resets the flag through onDismissRequest.
                    DropdownMenu(expanded = showDropdown, onDismissRequest = { showDropdown = false }, modifier = Modifier.background(color = QuabeVioTheme.colors.otTertiaryBackground)) {
                        // This is the menu's single entry. It navigates within the account graph
                        // to the delete-account screen.
                        CommonDropDownMenuItem(itemName = stringResource(id = R.string.delete_account), icon = Icons.Outlined.PersonRemove, onClick = {
                            accountNavController.navigate(
                                AccountStatusScreenRoutes.AccountStatusDeleteAccountScreen.route)
                        })
                    }
                }
            })
        }, containerColor = QuabeVioTheme.colors.otLibraryBackground,) { paddingValues ->
            Column(modifier = modifier
                .fillMaxSize()
                .padding(paddingValues), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The "Logged as" information at the top
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 15.dp, bottom = 9.dp)
                    .clickable(onClick = onSwitchAccount), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Fixed label on the left. The whole row is clickable, so tapping either text
                    // starts account switching.
                    Text(
                        text = stringResource(R.string.logged_as),
                        color = QuabeVioTheme.colors.otThemedText,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        fontSize = 17.sp)
                    // Keeps a 7dp gap between the label and the username.
                    Spacer(modifier = Modifier.width(7.dp))
                    // The weight makes the username take all remaining row width, and right
                    // alignment pushes it against the row's end edge.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = overviewStateModel.username,
                        color = QuabeVioTheme.colors.otThemedText,
                        fontFamily = QuabeVioTheme.typography.sourceSansPro,
                        fontSize = 17.sp,
                        textAlign = TextAlign.Right)
                }
                // Separates the account row from whichever subscription section follows.
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp),
                    color = QuabeVioTheme.colors.otDrawerDivider
                )
                // Only TRIAL and INFO produce content here. Any other enum value leaves the area
                // below the divider empty.
                if(overviewStateModel.subscriptionViewEnum == AccountStatusOverviewSubscriptionViewEnum.TRIAL) {
                    // This flag lives only while the TRIAL branch is composed. If the branch
                    // leaves composition and returns, the flag starts false again and the panel
                    // shows once more.
                    var shouldHideSubscription by remember { mutableStateOf(false) }
                    // Get the active activity, and "reclaim" the view model used for
                    // the subscription ad marketing
                    val tempActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                    // The viewModels delegate on the activity resolves against the activity's
                    // ViewModelStore. Any screen asking that activity for this type therefore gets
                    // the same instance.
                    val rgSubAdViewModel by tempActivity.viewModels<ResourceGuideSubscriptionAdViewModel> {
                        // The factory is used only when the activity's store holds no instance of
                        // this view model yet.
                        ResourceGuideSubscriptionAdViewModelFactory()
                    }
                    /*
                        Once the marketing view asks to be hidden, the subscription
                        marketing panel is no longer shown.
                     */
                    if (!shouldHideSubscription) {
                        // The marketing panel sits in a full-width row.
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            // The marketing view invokes the trailing lambda to ask to be hidden.
                            // Setting the flag removes this row on the next recomposition.
                            RGSubscriptionMarketingView(rgViewModel = rgSubAdViewModel) { shouldHideSubscription = true }
                        }
                    }
                }
                else if (overviewStateModel.subscriptionViewEnum == AccountStatusOverviewSubscriptionViewEnum.INFO) {
                    // Log the subscription buy source
                    otSessionStatus.Instance().LogStateForKeyAsString(
                        "subscription_buy_source",
                        "account_details"
                    )
                    // View model backing the common subscription info component
                    val subVM = viewModel<SubscriptionInfoViewModel>(
                        viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
                            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                        },
                        factory = SubscriptionInfoViewModelFactory()
                    )
                    // The view model comes from LocalViewModelStoreOwner, and checkNotNull throws
                    // IllegalStateException with the given message if no owner is provided.
                    // collectAsStateWithLifecycle collects the flow only while the lifecycle is at
                    // least STARTED, and reading .value recomposes the component with each new
                    // state.
                    SubscriptionInfoComponent(
                        infoStateModel = subVM.infoStateModel.collectAsStateWithLifecycle().value
                    )
                }
            }
        }
    }
}
