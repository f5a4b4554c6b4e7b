/*
 * Draws one fixed-size subscription tile for a tablet library grid and sends taps according to the
 * mode. While favorites are being edited, a tap toggles the favorite. Otherwise a valid sub is
 * opened and an invalid one goes to a subscription management page. A long press reorders
 * favorites in edit mode, or gives haptic feedback and calls the caller's handler outside it.
 * Under the image and icon, a status line shows either an expired notice or a count of available
 * slots collected from a flow.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DataSaverOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.ExpirationStateEnum2
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.SubscriptionLibraryItem
import quabevio.melvovio.fragments.library.views.common.EditFavorites
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.library.views.common.GridSubText
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The tile keeps no state of its own apart from the collected slot count, so every action goes
 * through the callbacks passed in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryTabletGridSubscription(
    subscription: SubscriptionLibraryItem,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onDrillInto: () -> Unit,
    onLongClick: () -> Unit
) {
    // Composition locals can only be read during composition, so the context and haptics are
    // captured here and then used inside the click lambdas.
    val context = LocalContext.current
    val feedback = LocalHapticFeedback.current

    Column (
        modifier = Modifier
            .size(
                width = 138.dp,
                height = 198.dp
            )
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        // In edit mode a tap only toggles the favorite, whatever the sub's
                        // validity.
                        onToggleFavorite()
                    }
                    else if (subscription.librarySub.IsValid()) {
                        // Only a valid sub opens. An invalid one falls through to the management
                        // page, with the context and EXPIRATION_WARNING passed as its origin.
                        onDrillInto()
                    } else if (!subscription.librarySub.IsValid()) {
                        //user only has expired instance...go to web!
                        SubscriptionUrlUtil.determineSubscriptionManagementPage(
                            context = context,
                            subscription = subscription.librarySub,
                            fromLocation = SubscriptionLocationsEnum.EXPIRATION_WARNING
                        )
                    }
                },
                onLongClick = {
                    if (isEditingFavorites && subscription.isFavorite) {
                        // In edit mode, a long press on a tile that is not a favorite does
                        // nothing.
                        onReorderFavorite()
                    } else if (!isEditingFavorites) {
                        // Haptic feedback fires before the callback and only outside edit mode.
                        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                },
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // weight(1f) gives this column the height left over after the status text, so the tile
        // stays 138 by 198 dp whether or not a subtext is shown.
        Column (
            modifier = Modifier
                .background(color = QuabeVioTheme.colors.otTertiaryBackground)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                LibraryImage(
                    libraryItem = subscription,
                    type = LibraryImageEnum.TABLET_GRID_SUBSCRIPTION
                )
                if (isEditingFavorites) {
                    // The favorite control sits over the image's top-end corner and appears only
                    // while editing.
                    EditFavorites(
                        isFavorite = subscription.isFavorite,
                        toggleItemAsFavorite = onToggleFavorite,
                        modifier = Modifier.align(alignment = Alignment.TopEnd),
                    )
                }
            }
            Spacer (modifier = Modifier.size (size = 6.dp))

            Row (
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // With a null contentDescription, accessibility services treat this icon as
                // decorative.
                Icon(
                    imageVector = Icons.Default.DataSaverOn,
                    contentDescription = null,
                    tint = QuabeVioTheme.colors.otTertiaryForeground
                )
            }
            Spacer (modifier = Modifier.size (size = 6.dp))
        }

        //SUB STATUS

        val slots : Long? = subscription.slotsAvailable.collectAsStateWithLifecycle(initialValue = 0L).value

        //subtext: expired sub
        if (!subscription.librarySub.IsValid() && ExpirationStateEnum2.isExpired(subscription.expirationState)) {
            // Both conditions must hold. An invalid sub whose state is not expired falls through
            // to the slot check instead.
            GridSubText ( text = stringResource(id = R.string.subscription_expired ), isExpired = true )
        }
        //subtext: valid sub
        else if (null != slots && slots > 0) {
            // The status line is skipped when slots is null or zero. Because the initial value is
            // 0L, nothing shows until the flow emits a positive count.
            val selectYMore = stringResource(id = R.string.subscription_select_x_more)
            // format fills the string's placeholder with the count, so 3 slots puts 3 into the
            // text.
            GridSubText( text = selectYMore.format(slots), isExpired = false )
        }
    }
}
