package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

fun UpgradesButtonContent(
    upgradesAvailable: Int,
    onUpgradesButtonPressed: () -> Unit,
): @Composable (LazyGridItemScope.() -> Unit) = {
    // Adds 10.dp of space above the button and 5.dp below, so it stands apart from the rows
    // around it.
    Spacer(Modifier.height(10.dp))
    BookSetUpgradesAvailableButton(
        upgradesAvailable = upgradesAvailable,
        onClick = onUpgradesButtonPressed,
    )
    Spacer(Modifier.height(5.dp))
}
