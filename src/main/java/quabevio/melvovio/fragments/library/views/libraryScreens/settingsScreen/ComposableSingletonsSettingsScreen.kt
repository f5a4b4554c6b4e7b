/*
 * Holds one shared composable lambda that draws a fixed 32 dp Spacer. Callers pass this same
 * instance as content rather than building a new lambda on each composition.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.settingsScreen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSettingsScreenKt {
    // Fixed vertical gap used by the settings screen
    @Suppress("UNCHECKED_CAST")
    internal val verticalGap: Function2<Composer, Int, Unit> =
        composableLambdaInstance(780560963, false) @Composable {
            // Spacer draws nothing; it only takes up the given height.
            Spacer(Modifier.height(32.dp))
        } as Function2<Composer, Int, Unit>
}
