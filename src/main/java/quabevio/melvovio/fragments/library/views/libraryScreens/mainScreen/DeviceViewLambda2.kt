/*
 * Composable that fills its space with a message and a subtext from string resources, passed
 * positionally to the shared library fill-screen helper, message first.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext

@Composable
fun DeviceViewLambda2() {
        LibrarySimpleFillScreenWithMessageTextAndSubtext(
            stringResource(id = R.string.library_no_books_or_audio),
            stringResource(id = R.string.library_check_cloud_change_filter)
        )
}
