package quabevio.melvovio.firstRun.views

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import quabevio.melvovio.R
import quabevio.melvovio.themes.colorData.MelvoVioCustomColors

/**
 * Composable singletons for HelpMeChooseScreen
 */
object ComposableSingletonsHelpMeChooseScreen {
    // Check mark icon
    internal val lambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = stringResource(R.string.check_box),
            tint = MelvoVioCustomColors.OT_WHITE_1
        )
    }
}
