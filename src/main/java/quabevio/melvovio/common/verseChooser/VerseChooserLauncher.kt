/*
 * Opens the verse chooser at a given route in one of two ways, depending on the device type. On
 * tablets it asks the main view popup repository to show a popup that points at the offset from
 * the launching window. On other devices it starts VerseChooserActivity with only the route as an
 * extra. The window id, offset and orientation go unused there.
 */
package quabevio.melvovio.common.verseChooser

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.compose.ui.geometry.Offset
import quabevio.melvovio.fragments.main.data.OpenMainViewPopupPointingToTarget
import quabevio.melvovio.fragments.main.repo.MainViewPopupRepo
import quabevio.melvovio.fragments.reader.view.popups.PopupPlacementEnum
import quabevio.melvovio.util.UIUtils

class VerseChooserLauncher {
    fun launchVerseChooser(
        startDestination: String,
        launchedFromWindowId: Int,
        verseChooserOffset: Offset,
        orientation: Int,
        context: Context
    ) {
        // Tablets show the chooser as a popup; phones open a separate activity
        if (UIUtils.isTablet()) {
            // Only landscape fixes the placement below the target, pointing up. Portrait and
            // undefined orientations pass UNKNOWN.
            var ppe = PopupPlacementEnum.UNKNOWN
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) ppe =
                PopupPlacementEnum.BELOW_POINTING_UP

            MainViewPopupRepo.openMainViewPopupPointingToTarget(
                OpenMainViewPopupPointingToTarget(
                    startDestination,
                    launchedFromWindowId,
                    verseChooserOffset,
                    ppe
                )
            )
        } else {
            val intent = Intent(context, VerseChooserActivity::class.java)
            // The activity reads this key in onCreate to choose its start route.
            intent.putExtra(VerseChooserActivity.START_DESTINATION, startDestination)

            context.startActivity(intent)
        }
    }
}
