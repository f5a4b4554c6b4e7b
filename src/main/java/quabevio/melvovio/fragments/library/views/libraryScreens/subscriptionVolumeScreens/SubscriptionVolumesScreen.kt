/*
 * Shows the volumes of one library subscription as a grid or a list, under a top bar that counts
 * down to the subscription's next selection slot. SubscriptionVolumesScreen reads everything from
 * LibrarySubscriptionVolumesStateModel. It picks VolumesGrid or VolumesList from isGrid, and each
 * of those draws the locked-in volumes first, followed by one empty item per open slot.
 * CountdownTimer polls the clock once per second and calls back through the state model when the
 * slot time passes. When the state model reports the subscription as expired, the screen navigates
 * back to the main library screen.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadowAndActionButton
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumesStateModel
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import java.time.Duration
import java.time.Instant

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.delay

import unnamed.CalendarDate

@Composable
fun SubscriptionVolumesScreen(
    libraryViewModel: LibraryViewModel,
    subVolumesStateModel: LibrarySubscriptionVolumesStateModel,
    navController: NavHostController
){

    // Shared by the top bar's back button and the expiry effect. launchSingleTop keeps the
    // navigation from stacking a second main library screen when that screen is already on top.
    val onBackPressed = {
        navController.navigate(route = LibraryScreenRoutes.MainLibraryScreen.route) {
            launchSingleTop = true
        }
    }

    BackHandler(
        enabled = false,
        onBack = onBackPressed

    )

    // Keyed on subExpired, so it reruns each time the flag changes. It navigates away only once
    // the flag is true, which includes the case where the flag is already true on first
    // composition.
    LaunchedEffect(key1 = subVolumesStateModel.subExpired){
        if (subVolumesStateModel.subExpired){
            onBackPressed()
        }
    }

    Scaffold(
        topBar = {

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ){

                // The header falls back to an empty title while librarySub is null. The body below
                // shows an error message in that case.
                BasicTopBarWithShadowAndActionButton(
                    header = subVolumesStateModel.librarySub?.GetName() ?: "",
                    onBackPressed = onBackPressed,
                    actionButton = {
                        SubscriptionVolumesActionButton(
                            subVolumesStateModel = subVolumesStateModel,
                            navController = navController
                        )
                    }
                )

                // The timer is drawn only when the subscription reports a slot expiration. The
                // target is that expiration's Unix seconds plus 10, so the countdown ends ten
                // seconds after the expiration itself.
                val expiration = subVolumesStateModel.librarySub?.getSelectionSlotExpiration()
                if (expiration != null){
                    CountdownTimer(futureDate = expiration.toUnixSeconds().toLong() + 10,
                        onTimerFinished = subVolumesStateModel.timerExpiredReadyForNewSelection)
                }

            }


        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        content = { innerPadding ->

            Box (modifier = Modifier.padding(innerPadding)) {

                // A missing subscription replaces the whole volume view with a generic error
                // message.
                if (subVolumesStateModel.librarySub == null) {
                    LibrarySimpleFillScreenWithMessageText(message = stringResource(id = R.string.something_went_wrong))
                }
                else {

                    if (subVolumesStateModel.isGrid){
                        VolumesGrid(
                            libraryViewModel = libraryViewModel,
                            subVolumesStateModel = subVolumesStateModel,
                            navController = navController
                        )
                    }
                    else {
                        VolumesList(
                            libraryViewModel = libraryViewModel,
                            subVolumesStateModel = subVolumesStateModel,
                            navController = navController
                            )
                    }

                }

                // This sits last in the Box, so the spinner is drawn on top of whichever view is
                // shown.
                if (subVolumesStateModel.loading) {
                    LoadingSpinnerInBoxScope(loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor)
                }
            }

        }
    )
}

/**
 * Lays out volumes in fixed-width columns. The width comes from the view mode, and the grid fits
 * as many columns as the padded width allows, with spacing spread around them.
 */
@Composable
private fun VolumesGrid(
    libraryViewModel: LibraryViewModel,
    subVolumesStateModel: LibrarySubscriptionVolumesStateModel,
    navController: NavHostController
){

    val lazyGridState = rememberLazyGridState()

    // The when is used as an expression, so it must cover every LibraryViewModeEnum constant.
    // PHONE and POPUP share the phone item width, and only FULLSCREEN uses the tablet width.
    val width = when (subVolumesStateModel.libraryViewMode) {
        LibraryViewModeEnum.PHONE -> LibraryImageEnum.PHONE_GRID_ITEM.width
        LibraryViewModeEnum.POPUP -> LibraryImageEnum.PHONE_GRID_ITEM.width
        LibraryViewModeEnum.FULLSCREEN -> LibraryImageEnum.TABLET_GRID_ITEM.width
    }

    // Each cell is 10dp wider than the item image, which leaves a gap between neighbouring items.
    LazyVerticalGrid(
        columns = GridCells.FixedSize(10.dp + width.dp),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        state = lazyGridState,
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(40.dp),
        horizontalArrangement = Arrangement.SpaceAround,
    ) {

        // Locked-in volumes come first, with idx indexing volumesLockedIn directly.
        items(count = subVolumesStateModel.volumesLockedIn.size,
            itemContent = { idx ->

                SubscriptionVolumeGridItem(libraryViewModel = libraryViewModel,
                    index = idx,
                    tint = subVolumesStateModel.libraryViewMode.getBasicTintColor(),
                    volume = subVolumesStateModel.volumesLockedIn[idx],
                    navController = navController)

            },
        )

        // Empty slots follow the volumes, and their idx restarts at 0 rather than continuing after
        // the locked-in volumes. The null check lets librarySub be passed on as non-null.
        items(count = subVolumesStateModel.openSlots.toInt(),
            itemContent = { idx ->
                if (subVolumesStateModel.librarySub != null){

                    SubscriptionVolumeGridItemEmpty(
                        containerColor = subVolumesStateModel.libraryViewMode.getSubscriptionsColor(),
                        librarySub = subVolumesStateModel.librarySub,
                        index = idx,
                        navController = navController
                    )

                }
                else {
                    LibrarySimpleFillScreenWithMessageText(
                        message = stringResource(id = R.string.something_went_wrong)
                    )
                }
            }
        )

    }
}

/**
 * Does the same as VolumesGrid in a single column: the locked-in volumes first, then one empty
 * item per open slot.
 */
@Composable
private fun VolumesList(
    libraryViewModel: LibraryViewModel,
    subVolumesStateModel: LibrarySubscriptionVolumesStateModel,
    navController: NavHostController
){

    val listState = rememberLazyListState()

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        state = listState,
        reverseLayout = false,
    ) {

        items(count = subVolumesStateModel.volumesLockedIn.size,
            itemContent = { idx ->

                SubscriptionVolumeListItem(libraryViewModel = libraryViewModel,
                    index = idx,
                    tint = subVolumesStateModel.libraryViewMode.getBasicTintColor(),
                    volume = subVolumesStateModel.volumesLockedIn[idx],
                    navController = navController)

            },
        )

        // As in the grid, the slot indices restart at 0 after the volumes.
        items(count = subVolumesStateModel.openSlots.toInt(),
            itemContent = { idx ->
                if (subVolumesStateModel.librarySub != null){

                    SubscriptionVolumeListItemEmpty(
                        containerColor = subVolumesStateModel.libraryViewMode.getSubscriptionsColor(),
                        librarySub = subVolumesStateModel.librarySub,
                        index = idx,
                        navController = navController
                    )

                }
                else {
                    LibrarySimpleFillScreenWithMessageText(
                        message = stringResource(id = R.string.something_went_wrong)
                    )
                }
            }
        )

    }
}

/**
 * Counts down to futureDate, given in Unix seconds, and shows the remainder as
 * days:hours:minutes:seconds. It shows a "selected now" text once nothing is left.
 */
@Composable
fun CountdownTimer(futureDate: Long, onTimerFinished: () -> Unit) {

    // Set only after at least one positive reading, so a date that has already passed when the
    // effect starts ends the loop without calling onTimerFinished.
    val wasCountingDown = remember { mutableStateOf(false) }

    val remainingTime = remember { mutableStateOf(Duration.ZERO) }
    val futureInstant = Instant.ofEpochSecond(futureDate)

    // Restarts whenever futureDate changes. The loop reads the current time, stores the remaining
    // duration, and sleeps one second until the duration reaches zero or below.
    LaunchedEffect(futureDate) {
        while (true) {
            val currentInstant = Instant.ofEpochSecond(CalendarDate().toUnixSeconds().toLong())
            val duration = Duration.between(currentInstant, futureInstant)
            remainingTime.value = duration

            if (duration.isNegative || duration.isZero) {
                break
            } else {
                wasCountingDown.value = true
                delay(1.toDuration(DurationUnit.SECONDS))
            }
        }

        if (wasCountingDown.value){
            // Called at most once per run of the effect, after a real countdown has ended.
            onTimerFinished()
        }

        // A negative remainder would otherwise be formatted as negative fields. Forcing it to ZERO
        // switches the text to the "selected now" string.
        remainingTime.value = Duration.ZERO

    }

    // split the remaining seconds into days, hours, minutes and seconds
    val time = remainingTime.value.seconds
    // Example: 90061 seconds gives days 1; 90061 mod 86400 = 3661 gives hours 1; 3661 mod 3600 =
    // 61 gives minutes 1 and seconds 1, which displays as 01:01:01:01.
    val days = time / 86400
    val hours = time.mod(86400) / 3600
    val minutes = time.mod(86400).mod(3600) / 60
    val seconds = time.mod(86400).mod(3600).mod(60)

    // Each field is padded to at least two digits, but it is never cut, so 120 days shows as 120.
    val timeString = "$days".padStart(2, '0') + ":" +
            "$hours".padStart(2, '0') + ":" +
            "$minutes".padStart(2, '0')+ ":" +
            "$seconds".padStart(2, '0')

    // A remainder of exactly ZERO covers both the initial state before the first tick and the
    // state after the countdown ends.
    val text = if (remainingTime.value == Duration.ZERO){
        stringResource(R.string.subscription_volumes_selected_now)
    }
    else {
        // The localized string takes the formatted time as its single format argument.
        String.format(stringResource(R.string.subscription_volumes_selected_in_time), timeString)
    }

    Text(text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 4.dp,
                end = 0.dp,
                bottom = 7.dp
            ),
        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
        fontSize = 18.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * Tint of the icons drawn on this screen's volumes. Every view mode draws them on the library
 * background, so all modes share the library's icon tint.
 */
@Composable
private fun LibraryViewModeEnum.getBasicTintColor(): Color = QuabeVioTheme.colors.otBlackOrWhiteB3

/**
 * Background of the empty volume slots: the subscription screens' library background in every
 * view mode.
 */
@Composable
private fun LibraryViewModeEnum.getSubscriptionsColor(): Color = QuabeVioTheme.colors.otLibraryBackground
