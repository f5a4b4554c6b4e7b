/*
 * Renders the volumes screen's top-bar button. One openSlots check sets both its label and its
 * enabled flag, and its action is a NavigateToVolumePicker built from the controller and the state
 * model.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.library.stateModels.LibrarySubscriptionVolumesStateModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Top bar action of the volumes screen: Edit opens the volume picker while open slots remain.
 */
@Composable
fun SubscriptionVolumesActionButton(
    subVolumesStateModel: LibrarySubscriptionVolumesStateModel,
    navController: NavHostController
) {
    // With zero or fewer open slots the label is an empty string and enabled is false, so Edit
    // appears only while openSlots is 1 or more.
    OTTextOnlyButton(buttonText = when (subVolumesStateModel.openSlots > 0L) {
        true -> stringResource(R.string.edit)
        false -> ""
    }, textColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
        NavigateToVolumePicker(navController, subVolumesStateModel),
        enabled = subVolumesStateModel.openSlots > 0L,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal)
}
