/*
 * Holds the upgrade count and press handler. When invoked from a lazy list item, it draws the book
 * set upgrades button between a 10dp spacer above and a 5dp spacer below.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UpgradesItem(
    private val upgradesAvailable: Int,
    private val onUpgradesButtonPressed: () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The lazy item scope becomes the receiver for the calls in this block.
        with(item) {
            Spacer(modifier = Modifier.height(10.dp))
            BookSetUpgradesAvailableButton(upgradesAvailable = upgradesAvailable, onUpgradesButtonPressed)
            Spacer(modifier = Modifier.height(5.dp))
        }
    }
}
