/*
 * Builds the scrollable list of navigation drawer entries from state held by two view models, and
 * turns each tap into calls on those models and on IDrawerNavTo. Every flow is collected with
 * collectAsStateWithLifecycle at the top of the composable, so any new emission recomposes the
 * whole column. Six list-style entries share one sub-list state and the same load-more,
 * layout-coordinate and sub-item navigation callbacks. The remaining entries are shown or hidden
 * by their own flags or nullable data. Most taps call a view-model handler first and then
 * navigate; the subscription entry instead posts a drawer-close event before navigating.
 */
package quabevio.melvovio.fragments.drawer.views.drawerScreen.drawerItems

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.fragments.drawer.CloseDrawerEvent
import quabevio.melvovio.fragments.drawer.viewModels.DrawerViewModel
import quabevio.melvovio.fragments.drawer.viewModels.SubscriptionItemViewModel
import quabevio.melvovio.fragments.drawer.views.navigation.IDrawerNavTo

import unnamed.MarkerInterface

@Composable
fun DrawerItems(
    drawerItemsViewModel:DrawerViewModel,
    subscriptionItemViewModel: SubscriptionItemViewModel,
    drawerNavTo:IDrawerNavTo
){
    // The scroll state is remembered, so the drawer keeps its scroll offset when state changes
    // recompose it.
    val verticalScrollState = rememberScrollState()
    val drawerItemsHeightPixels = drawerItemsViewModel.drawerItemsHeight.collectAsStateWithLifecycle().value
    val showSubList = drawerItemsViewModel.showSubList.collectAsStateWithLifecycle().value
    val subItemList = drawerItemsViewModel.subList.collectAsStateWithLifecycle().value
    val showRateUsItem = drawerItemsViewModel.showRateUsItem.collectAsStateWithLifecycle().value
    // Unlike the values around it, this one is passed on as read, without
    // collectAsStateWithLifecycle.
    val messageItemData = drawerItemsViewModel.messageItemData
    val storeItemData = drawerItemsViewModel.storeItemData.collectAsStateWithLifecycle().value
    val votdItemUIData = drawerItemsViewModel.votdResult.collectAsStateWithLifecycle().value
    // An explicit initial value of false keeps the subscription entry hidden until the flow first
    // emits.
    val showSubscriptionItem = subscriptionItemViewModel.showSubscriptionItem.collectAsStateWithLifecycle(false).value
    val subscriptionItemData = subscriptionItemViewModel.subscriptionItemUIData.collectAsStateWithLifecycle().value
    // Running inside the current Density makes the pixel-to-dp conversion below use the device's
    // screen density.
    LocalDensity.current.run {
        val drawerItemsHeightDp:Dp = drawerItemsHeightPixels.toDp()
        Column(
            Modifier
                .verticalScroll(verticalScrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The six entries from here through TagsItem get the same trailing arguments: the
            // shared showSubList flag and subItemList, the view model's load-more and
            // layout-coordinate callbacks, and the navigator's sub-item route. Only the click
            // lambda differs between them.
            RibbonItem(
                {
                    // The view-model handler is called before the navigation call, and every
                    // list-style entry below keeps this order.
                    drawerItemsViewModel.onRibbonClicked()
                    drawerNavTo.navToRibbons()
                },
                showSubList,
                subItemList,
                drawerItemsViewModel::loadMoreDrawerSubItems,
                drawerNavTo::navToSubItem,
                drawerItemsViewModel::setSubListLayoutCoordinates
            )
            HistoryItem(
                {
                    drawerItemsViewModel.onReadingHistoryClicked()
                    drawerNavTo.navToHistory()
                },
                showSubList,
                subItemList,
                drawerItemsViewModel::loadMoreDrawerSubItems,
                drawerNavTo::navToSubItem,
                drawerItemsViewModel::setSubListLayoutCoordinates
            )
            NotesItem(
                {
                    drawerItemsViewModel.onNotesClicked()
                    drawerNavTo.navToNotes()
                },
                showSubList,
                subItemList,
                drawerItemsViewModel::loadMoreDrawerSubItems,
                drawerNavTo::navToSubItem,
                drawerItemsViewModel::setSubListLayoutCoordinates
            )
            HighlightsItem(
                {
                    drawerItemsViewModel.onHighlightsClicked()
                    drawerNavTo.navToHighlights()
                },
                showSubList,
                subItemList,
                drawerItemsViewModel::loadMoreDrawerSubItems,
                drawerNavTo::navToSubItem,
                drawerItemsViewModel::setSubListLayoutCoordinates
            )
            SavedPassagesItem(
                {
                    drawerItemsViewModel.onSavedPassagesClicked()
                    drawerNavTo.navToSavePassages()
                },
                showSubList,
                subItemList,
                drawerItemsViewModel::loadMoreDrawerSubItems,
                drawerNavTo::navToSubItem,
                drawerItemsViewModel::setSubListLayoutCoordinates
            )
            TagsItem(
                {
                    drawerItemsViewModel.onTagsClicked()
                    drawerNavTo.navToTags()
                },
                showSubList,
                subItemList,
                drawerItemsViewModel::loadMoreDrawerSubItems,
                drawerNavTo::navToSubItem,
                drawerItemsViewModel::setSubListLayoutCoordinates
            )
            // When the flag is false, RateUs is left out of the column entirely, so the entries
            // after it move up.
            if(showRateUsItem) {
                RateUs(
                    onRateUsClick = {
                        drawerItemsViewModel.rateUsClicked()
                        drawerNavTo.rateUsDialog()
                    }
                )
            }
            // There are two callbacks here. A tap on the entry itself opens the messages screen
            // with no argument, and a tap on a single message passes that message's marker to the
            // other navToMessages overload.
            MessageItem(
                messageItemData,
                onClick = {
                    drawerItemsViewModel.onMessagesClicked()
                    drawerNavTo.navToMessages()
                },
                onMessageClicked = { messageMarker:MarkerInterface ->
                    drawerItemsViewModel.onMessageClicked()
                    drawerNavTo.navToMessages(messageMarker)
                }
            )
            // Both conditions are required. Because storeItemData is a local val, the null check
            // lets it be passed to StoreItem as non-null.
            if(storeItemData != null && storeItemData.showMarketing) {
                StoreItem(
                    storeItemData,
                    onDrawerClicked = {
                        drawerItemsViewModel.onStoreClicked()
                        drawerNavTo.navToStore()
                    },
                    onNavigateToProduct = { productID: Long ->
                        drawerItemsViewModel.onStoreProductClicked()
                        drawerNavTo.navToStore(productID)
                    }
                )
            }
            // The VOTD entry appears only once votdResult holds a value; while it is null, the
            // entry is absent.
            if(votdItemUIData != null) {
                VOTDItem(
                    votdItemUIData,
                    onDrawerClicked = {
                        drawerItemsViewModel.onVOTDClicked()
                        drawerNavTo.navToVOTD()
                    },
                    onExpandedContentClicked = {
                        drawerItemsViewModel.onVOTDPreviewClicked()
                        drawerNavTo.navToVOTD()
                    }
                )
            }
            // The entry needs both the visibility flag and a non-null mainMenu, and both are read
            // from this composition's snapshot.
            if(showSubscriptionItem && subscriptionItemData.mainMenu != null){
                // The click reads the subscription from the view model's current value at tap
                // time, not from the snapshot collected above. It also closes the drawer through
                // UXEventBus instead of calling a view-model handler.
                SubscriptionItemView(
                    mainMenu = subscriptionItemData.mainMenu,
                    studyPackIcon = subscriptionItemData.studyPackIcon,
                    onDrawerClicked = {
                        UXEventBus.getDefault().post(CloseDrawerEvent())
                        drawerNavTo.navToSubscription(
                            subscription = subscriptionItemViewModel.subscriptionItemUIData.value.subscription
                        )
                    }
                )
            }
            // HelpItem has no condition, so it always appears as the last entry in the column.
            HelpItem(
                onDrawerClicked = {
                    drawerItemsViewModel.onHelpClicked()
                    drawerNavTo.navToHelp()
                }
            )
        }
    }
}
