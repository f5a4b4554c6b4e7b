/*
 * Supplies the title of the updated-pricing dialog as a bold 22 sp composable lambda held in a
 * singleton object.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * The lambda has a ColumnScope receiver, so it can only be invoked inside a Column. Its string,
 * color and font come from resources and QuabeVioTheme on each composition, so they follow the
 * current locale and theme. The two chained padding calls add up. Because the property is a var,
 * whatever is assigned last is what gets rendered.
 */
internal object ComposableSingletonsSubscriptionInfoComponentKt {

    // Title of the "updated pricing" dialog
    internal var updatePricingDialogTitle: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.subscriptions_update_pricing),
            modifier = Modifier
                .padding(TOP_PADDING_CUSTOM_DIALOG)
                .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
            color = QuabeVioTheme.colors.otBlackOrWhite,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
    }
}
