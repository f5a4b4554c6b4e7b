/*
 * Keeps two shared composable lambdas for the subscription volume picker. The first is a lazy-list
 * item body that ignores its LazyItemScope and delegates to VolumesLoadingSpinnerItem. The second
 * is a dialog title slot that uses the ColumnScope it receives to center its Text. Each is created
 * once and cast to a plain function type, so the list and the dialog get the same instance on
 * every composition.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.themes.QuabeVioTheme

internal object ComposableSingletonsSubscriptionVolumePickerScreenKt {
    // List item shown while volumes are loading
    @Suppress("UNCHECKED_CAST")
    internal val loadingSpinnerItem: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(224036373, false) @Composable { _: LazyItemScope ->
            VolumesLoadingSpinnerItem()
        } as Function3<LazyItemScope, Composer, Int, Unit>

    // Title of the "add volumes" confirmation dialog
    @Suppress("UNCHECKED_CAST")
    internal val addVolumesDialogTitle: Function3<ColumnScope, Composer, Int, Unit> =
        composableLambdaInstance(962374919, false) @Composable { dialogScope: ColumnScope ->
            Text(
                text = stringResource(R.string.subscription_confirm_add_volumes_title),
                modifier = with(dialogScope) { Modifier.align(Alignment.CenterHorizontally) }
                    .padding(TOP_PADDING_CUSTOM_DIALOG)
                    .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
                color = QuabeVioTheme.colors.otMainForeground,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                textAlign = TextAlign.Center
            )
        } as Function3<ColumnScope, Composer, Int, Unit>
}
