/*
 * Holds ready-made composable lambdas for the notifications screen as stored values: a lazy-list
 * item for the empty state, a decorative icon, and an empty row body.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.views.common.LibrarySimpleFillScreenWithMessageText
import quabevio.melvovio.themes.QuabeVioTheme

internal object ComposableSingletons {
    internal object NotificationsScreen {
        /**
         * The LazyItemScope receiver means it must be emitted inside a lazy list. It shows the
         * library_no_notifications string through the shared fill-screen message composable.
         */
        internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
            LibrarySimpleFillScreenWithMessageText(stringResource(R.string.library_no_notifications))
        }

        /**
         * Passing a null contentDescription marks the icon as decorative for accessibility
         * services. Its image and tint both come from QuabeVioTheme.
         */
        internal val lambda_2: @Composable () -> Unit = {
            Icon(
                painter = painterResource(QuabeVioTheme.icons.otDownloadSettingCircleIcon),
                contentDescription = null,
                tint = QuabeVioTheme.colors.otBlackOrWhite4D
            )
        }

        // Empty content for the swipe-to-dismiss background
        internal val lambda_3: @Composable RowScope.() -> Unit = {}
    }
}
