package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.BOTTOM_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Holds the purchase dialog's content as shared lambdas built once. Both need a ColumnScope
 * receiver because align(Alignment.CenterHorizontally) exists only there, and they must be placed
 * inside a Column. Text, icon and colors come from resources and QuabeVioTheme each time they
 * compose, so they follow the current locale and theme. Modifier order matters. Chained padding
 * calls add up. In the icon, padding comes before size(36.dp), so the 36 dp stays the drawn icon
 * size and the padding sits outside it. The icon has a null contentDescription, so accessibility
 * services skip it as decoration. The properties are vars, so whatever is assigned last is what
 * callers render.
 */
internal object `ComposableSingletons$SubscriptionPurchaseDialogKt` {

    // Centered dialog title
    internal var `lambda-1`: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.commentary_select_title),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(TOP_PADDING_CUSTOM_DIALOG)
                .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
            color = QuabeVioTheme.colors.otMainForeground,
            fontWeight = FontWeight.Bold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontSize = 18.sp
        )
    }

    // Dialog body: welcome text, library icon and closing line
    internal var `lambda-2`: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.commentary_select_welcome_body),
            modifier = Modifier
                .padding(TOP_PADDING_CUSTOM_DIALOG)
                .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
            color = QuabeVioTheme.colors.otMainForeground,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontSize = 16.sp
        )
        Icon(
            painter = painterResource(QuabeVioTheme.icons.otMenuLibrary),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(BOTTOM_PADDING_CUSTOM_DIALOG)
                .size(36.dp),
            tint = QuabeVioTheme.colors.otMainForeground
        )
        Text(
            text = stringResource(R.string.subscription_enjoy),
            modifier = Modifier
                .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG)
                .align(Alignment.CenterHorizontally),
            color = QuabeVioTheme.colors.otMainForeground,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontSize = 16.sp
        )
    }
}
