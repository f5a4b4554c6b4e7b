/*
 * Supplies the title composable for the resource information dialog, kept as one object property
 * so a single lambda instance is created once and reused. The lambda runs in a ColumnScope, so it
 * only fits inside a column-based dialog body.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.themes.QuabeVioTheme

/**
Holds the composable lambdas of the library overflow menu as shared singleton instances.
 **/
object ComposableSingletonsLibraryOverflowMenuKt {
	// Title of the resource information dialog
	val libraryResourceInformation: @Composable ColumnScope.() -> Unit = @Composable {
		// The two padding calls stack, so both the top and horizontal dialog insets surround the
		// text; colour and font are read from the app theme at composition time.
		Text(
			text = stringResource(R.string.library_resource_information),
			modifier = Modifier
				.padding(TOP_PADDING_CUSTOM_DIALOG)
				.padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
			color = QuabeVioTheme.colors.otBlackOrWhite,
			fontSize = 20.sp,
			fontFamily = QuabeVioTheme.typography.sourceSansPro
		)
	}
}
