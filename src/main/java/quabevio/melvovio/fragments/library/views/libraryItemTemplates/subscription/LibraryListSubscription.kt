/*
 * Draws one subscription as a row in the library list and decides what a tap does from the editing
 * mode and whether the subscription is valid. In favorites-editing mode a tap toggles the
 * favorite, and the row gains a favorite toggle at the start and a drag handle at the end.
 * Otherwise a valid subscription drills in, and an invalid one opens a management page through
 * SubscriptionUrlUtil. The text lines come from the available-slot count and the expiration state.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates.subscription

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import quabevio.melvovio.fragments.library.views.common.DragHandle
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryListSubscription(
    subscription: SubscriptionLibraryItem,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onDrillInto: () -> Unit,
    onLongClick: () -> Unit,
) {
    // Read here because the click lambdas run outside composition, where CompositionLocal values
    // cannot be read.
    val hapticFB = LocalHapticFeedback.current
    val context = LocalContext.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .background(Color.Transparent)
            .combinedClickable(
                onClick = {
                    if (isEditingFavorites) {
                        // While editing, a tap on the row toggles the favorite instead of
                        // navigating.
                        onToggleFavorite()
                    } else {
                        if (subscription.librarySub.IsValid()) {
                            // Subscription is valid, drill down into it
                            onDrillInto()

                        } else {
                            if (subscription.librarySub.IsValid() == false) {
                                // An invalid subscription opens a management page instead of
                                // drilling in, tagged with EXPIRATION_WARNING as the source and
                                // using the context captured during composition.
                                SubscriptionUrlUtil.determineSubscriptionManagementPage(
                                    context = context,
                                    subscription = subscription.librarySub,
                                    fromLocation = SubscriptionLocationsEnum.EXPIRATION_WARNING
                                )
                            }

                        }
                    }
                },
                onLongClick = {
                    if (!isEditingFavorites) {
                        // The haptic fires before the callback, and only outside editing mode, so
                        // a long press while editing does nothing.
                        hapticFB.performHapticFeedback(HapticFeedbackType.LongPress)
                        onLongClick()
                    }
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // In editing mode a favorite toggle leads the row, followed by a 10dp gap before the
        // image.
        if (isEditingFavorites) {
            EditFavorites(
                isFavorite = subscription.isFavorite,
                toggleItemAsFavorite = onToggleFavorite,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
            Spacer(Modifier.width(10.dp))
        }

        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            LibraryImage(
                subscription,
                LibraryImageEnum.LIST_SUBSCRIPTION,
                false,
                true
            )
        }

        Spacer(Modifier.width(16.dp))

        // Starts at 0 until the flow emits, so the slots line stays hidden at first. Collection
        // pauses with the lifecycle.
        val availableSlots = subscription.slotsAvailable.collectAsStateWithLifecycle(0L).value

        // For example, a valid subscription with 3 open slots gets the format string filled with
        // 3. With 0 slots, null slots or an invalid subscription, the second line is null.
        val description = if (subscription.librarySub.IsValid() && availableSlots != null && availableSlots > 0) {
            stringResource(R.string.subscription_select_x_more).format(availableSlots)
        } else {
            null
        }


        // show expired warning
        val notValidMsg = if (subscription.librarySub.IsValid() == false){
            // An invalid subscription shows the expired message only when its expiration state
            // counts as expired; any other invalid state gets no third line.
            if (ExpirationStateEnum2.isExpired(subscription.expirationState)) {
                stringResource(R.string.subscription_expired)
            } else {
                null
            }
        }  else {
            null
        }
        // Weight 1f gives the text all the width left over, which keeps the drag handle at the far
        // end.
        ItemDescription(
            firstLine = subscription.title,
            secondLine = description,
            thirdLine = notValidMsg,
            modifier = Modifier.weight(1f)
        )

        if (isEditingFavorites) {
            // Shown only while editing, centered vertically against the top-aligned row.
            DragHandle(
                isFavorite = subscription.isFavorite,
                onReorderFavorite = onReorderFavorite,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }
    }
}
