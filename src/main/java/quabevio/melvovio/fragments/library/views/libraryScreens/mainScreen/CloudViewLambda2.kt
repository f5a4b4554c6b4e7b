/*
 * Composable that fills its space with a message and a subtext, both read from string resources,
 * through the shared library fill-screen helper.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageTextAndSubtext

@Composable
fun CloudViewLambda2() {
    LibrarySimpleFillScreenWithMessageTextAndSubtext(
    stringResource(id = R.string.library_all_resources_hidden),
    stringResource(id = R.string.library_visit_purchased_to_see_resources_again)
    )
}
