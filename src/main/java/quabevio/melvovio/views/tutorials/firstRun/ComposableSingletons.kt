/*
 * Keeps one composable lambda per tutorial in an object, so each lambda is created once and the
 * same instance is reused on every access.
 */
package quabevio.melvovio.views.tutorials.firstRun

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.common.OTLogoImage

internal object ComposableSingletons {

    /**
     * Groups lambdas by tutorial; lambda1 draws the logo with 10 dp rounded corners, 16 dp side
     * padding and a 300 dp height cap.
     */
    object BaseTutorial {
        // Splash screen logo shown inside AnimatedVisibility
        val lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
            OTLogoImage(
                RoundedCornerShape(10.dp),
                Modifier
                    .padding(horizontal = 16.dp)
                    .heightIn(max = 300.dp)
            )
        }
    }
}
