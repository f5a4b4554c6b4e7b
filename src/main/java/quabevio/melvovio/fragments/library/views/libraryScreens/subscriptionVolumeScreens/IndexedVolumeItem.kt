package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * List row of a locked-in subscription volume, with a lock in the given tint at its end. Rows
 * after the first are set apart from the one above by a divider.
 */
@Composable
fun SubscriptionVolumeListItem(
    libraryViewModel: LibraryViewModel,
    index: Int,
    tint: Color,
    volume: ILibraryItem,
    navController: NavHostController
) {
    // The Column stacks the divider and the item view, so they are emitted together as one list
    // row.
    Column {
        ////////////////////////////////
        // DIVIDER
        ////////////////////////////////
        if (index > 0)
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                color = QuabeVioTheme.colors.otDrawerDivider
            )
        ////////////////////////////////
        // LIBRARY ITEM VIEW (locked volumes)
        ////////////////////////////////
        Box {
            SubscriptionVolumeItemView(libraryViewModel, volume, false, navController)
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(16.dp),
                tint = tint
            )
        }
    }
}
