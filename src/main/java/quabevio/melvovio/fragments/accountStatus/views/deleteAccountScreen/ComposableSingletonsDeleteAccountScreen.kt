/*
 * Keeps the delete account button's label as one lambda built once, so every composition reuses
 * the same instance. The label is a single line, ellipsized when too long, 15sp and centered. Font
 * and color come from QuabeVioTheme at composition time, so they follow the active theme.
 */
package quabevio.melvovio.fragments.accountStatus.views.deleteAccountScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The RowScope receiver is what allows Modifier.align here, so this lambda can only serve as row
 * content, such as a button's.
 */
internal object ComposableSingletonsDeleteAccountScreen {
    // Label shown inside the delete account button.
    internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        val s = stringResource(R.string.delete_account)
        val sourceSansPro = QuabeVioTheme.typography.sourceSansPro
        val otWhiteOrBlack = QuabeVioTheme.colors.otWhiteOrBlack
        Text(
            text = s,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = otWhiteOrBlack,
            fontSize = 15.sp,
            fontFamily = sourceSansPro,
            letterSpacing = 0.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
