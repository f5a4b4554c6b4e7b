/*
 * Shows a dialog asking the user to choose monthly subscription volumes, but only while the
 * repository's prompt flow emits non-null details. The confirm button, the later button and
 * dismissing the dialog all go through one shared handler that records the prompt as handled and
 * calls onDismiss. Confirming also opens the library at the volume screen for the emitted base
 * plan.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.common.CustomAlertDialog
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.library.LibraryLauncher
import quabevio.melvovio.fragments.library.libraryRepo.SubscriptionVolumesRepo
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@Composable
fun SubscriptionVolumeReselectPrompt(onDismiss: () -> Unit) {
    // The initial value is null, so on first composition, and whenever the flow yields null, the
    // function returns early and draws nothing.
    val promptDetails = SubscriptionVolumesRepo
        .shouldPromptForSubscriptionSelection()
        .collectAsStateWithLifecycle(null)
        .value ?: return

    val scope = rememberCoroutineScope()
    // Every exit path reports the same promptDetails to the repository, and onDismiss runs right
    // after the launch without waiting for that call to finish.
    val onPromptFinished = {
        scope.launch {
            runBlocking {
                SubscriptionVolumesRepo.onPromptedForSubscriptionSelection(promptDetails)
            }
        }
        onDismiss()
    }
    // Read here because the confirm click lambda runs outside composition, where LocalContext
    // cannot be read.
    val context = LocalContext.current
    CustomAlertDialog(
        onDismiss = onPromptFinished,
        title = stringResource(R.string.commentary_select_title),
        text = stringResource(R.string.subscription_choose_monthly_volumes) +
            "\n" +
            stringResource(R.string.subscription_also_later_in_library),
        onConfirmButton = {
            OTTextOnlyButton(
                buttonText = stringResource(R.string.dayr_now),
                textColor = QuabeVioTheme.colors.otMainForeground,
                onButtonClick = {
                    onPromptFinished()
                    LibraryLauncher.launchLibrary(
                        context = context,
                        startingRoute = LibraryScreenRoutes.SubscriptionVolumeScreen.withArgs(
                            promptDetails.basePlanId,
                        ),
                    )
                },
                fontSize = 16.sp,
            )
        },
        onDismissButton = {
            OTTextOnlyButton(
                buttonText = stringResource(R.string.subscription_later),
                textColor = QuabeVioTheme.colors.otMainForeground,
                onButtonClick = onPromptFinished,
                fontSize = 16.sp,
            )
        },
    )
}
