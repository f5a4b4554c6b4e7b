/*
 * Renders one subscription tile for a phone-sized library grid: a fixed-width column whose taps
 * and long-presses behave differently when favorites are being edited, showing an image, an
 * optional favorite toggle, a decorative icon and a status caption. Taps toggle the favorite, open
 * the subscription, or open its management page when the subscription is not valid. Long-presses
 * either reorder a favorite or give haptic feedback and call the caller's long-click handler. The
 * caption shows an expired message first; otherwise it shows the count of available slots.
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
import androidx.compose.foundation.layout.width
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
import quabevio.melvovio.fragments.library.views.common.GridSubText
import quabevio.melvovio.fragments.library.views.common.LibraryImage
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil
import quabevio.melvovio.themes.QuabeVioTheme

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryPhoneGridSubscription(
    subscription: SubscriptionLibraryItem,
    isEditingFavorites: Boolean,
    onToggleFavorite: () -> Unit,
    onReorderFavorite: () -> Unit,
    onDrillInto: () -> Unit,
    onLongClick: () -> Unit,
) {
    val haptic  = LocalHapticFeedback.current
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .width(94.dp)
            .combinedClickable(
                onLongClick = {
                    when {
                        // In edit mode a long-press on a non-favorite matches neither branch and
                        // does nothing, so only favorites can be reordered.
                        isEditingFavorites && subscription.isFavorite -> onReorderFavorite()
                        !isEditingFavorites -> {
                            // Haptic feedback fires only outside edit mode, just before the
                            // caller's handler runs.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongClick()
                        }
                    }
                },
                onClick = {
                    when {
                        // Edit mode is checked before validity, so tapping an invalid subscription
                        // while editing toggles its favorite instead of opening the management
                        // page.
                        isEditingFavorites -> onToggleFavorite()
                        subscription.librarySub.IsValid() -> onDrillInto()
                        else -> {
                            if (!subscription.librarySub.IsValid()) {
                                // Opens the management page for this subscription through the
                                // composition's context, tagged with the expiration-warning
                                // location.
                                SubscriptionUrlUtil.determineSubscriptionManagementPage(
                                    context,
                                    subscription.librarySub,
                                    SubscriptionLocationsEnum.EXPIRATION_WARNING,
                                )
                            }
                        }
                    }
                }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Surface wrapper
        Column(
            modifier = Modifier
                .background(QuabeVioTheme.colors.otTertiaryBackground),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Image, centered horizontally
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                LibraryImage(
                    subscription,
                    LibraryImageEnum.PHONE_GRID_SUBSCRIPTION,
                )
                // The toggle overlays the image's top-end corner only while editing; the same
                // onToggleFavorite is also reached by tapping anywhere on the tile.
                if (isEditingFavorites) {
                    EditFavorites(
                        subscription.isFavorite,
                        onToggleFavorite,
                        Modifier.align(Alignment.TopEnd)
                    )
                }
            }

            Spacer(modifier = Modifier.size(6.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.DataSaverOn,
                    contentDescription = null, // decorative icon
                    tint = QuabeVioTheme.colors.otTertiaryForeground
                )
            }

            Spacer(modifier = Modifier.size(6.dp))

        }

        // The initial value 0L keeps the slot caption hidden until the flow emits a positive
        // count.
        val slotsAvailable = subscription.slotsAvailable.collectAsStateWithLifecycle(0L).value

        // An invalid or expired subscription shows the expired caption even when slots remain,
        // e.g. an invalid subscription with 3 slots still reads as expired.
        if (!subscription.librarySub.IsValid() || ExpirationStateEnum2.isExpired(subscription.expirationState)) {
            GridSubText(
                stringResource(R.string.subscription_expired),
                true
            )
        } else if (slotsAvailable != null && slotsAvailable > 0) {
            // The slot count fills the format string's placeholder, so 2 slots produce the "select
            // more" text with 2. A zero or null count shows no caption at all.
            GridSubText(
                String.format(stringResource(R.string.subscription_select_x_more), slotsAvailable),
                false
            )
        }
    }
}
