package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import unnamed.IconPathHelper

class UpgradesButtonContent(
    private val upgradesAvailable: Int,
    private val onUpgradesButtonPressed: () -> Unit,
): @Composable (LazyGridItemScope.() -> Unit) {
    @Composable
    override fun invoke(p1: LazyGridItemScope) {
        // Adds 10 units of space above the button and 5.dp below, so it stands apart from the rows
        // around it.
        IconPathHelper.addSpacer(10, Modifier)
        BookSetUpgradesAvailableButton(
            upgradesAvailable = upgradesAvailable,
            onClick = onUpgradesButtonPressed,
        )
        Spacer(Modifier.height(5.dp))
    }
}
