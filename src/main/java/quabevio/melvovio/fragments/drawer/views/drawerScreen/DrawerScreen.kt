/*
 * Builds the drawer screen as a Material 3 Scaffold. The top bar shows account buttons fed by a
 * state flow from AccountButtonsViewModel. The body holds the drawer items. The same IDrawerNavTo
 * is passed to both parts, so navigation from the header and from the items goes through one
 * handler. The items take their view models directly, while the header receives already collected
 * state.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import quabevio.melvovio.fragments.drawer.viewModels.AccountButtonsViewModel
import quabevio.melvovio.fragments.drawer.viewModels.DrawerViewModel
import quabevio.melvovio.fragments.drawer.viewModels.SubscriptionItemViewModel
import quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems.AccountButtons
import quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems.DrawerItems
import quabevio.melvovio.fragments.drawer.views.navigation.IDrawerNavTo
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun DrawerScreen(
    accountButtonsViewModel: AccountButtonsViewModel,
    drawerItemsViewModel: DrawerViewModel,
    subscriptionItemViewModel: SubscriptionItemViewModel,
    drawerNavTo: IDrawerNavTo
) {
    // The account state is read inside the topBar slot, so changes to it recompose only that slot.
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes when the screen is visible again.
    Scaffold(
        topBar = {
            val accountButtonsStateModel by accountButtonsViewModel.accountButtonsStateModel
                .collectAsStateWithLifecycle()
            AccountButtons(
                accountButtonsStateModel = accountButtonsStateModel,
                drawerNavTo = drawerNavTo
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground
    ) { scaffoldPadding ->
        Box(modifier = Modifier.padding(scaffoldPadding)) {
            // The scaffold padding wraps the item list, so the list starts below the top bar
            // instead of being drawn beneath it.
            DrawerItems(
                drawerItemsViewModel = drawerItemsViewModel,
                subscriptionItemViewModel = subscriptionItemViewModel,
                drawerNavTo = drawerNavTo
            )
        }
    }
}
