package quabevio.melvovio.fragments.library.views.common

import androidx.compose.runtime.Composable

/**
Holds the composable lambdas of the library information displays as shared singleton instances.
 **/
object ComposableSingletonsCommonLibraryInformationDisplayKt {
	// Empty composable content slots
	val emptyContent1: @Composable () -> Unit = @Composable {
	}

	/**
	 * Each empty slot is a stable singleton, so passing it never forces recomposition.
	 */
	val emptyContent2: @Composable () -> Unit = @Composable {
	}

	val emptyContent3: @Composable () -> Unit = @Composable {
	}

	val emptyContent4: @Composable () -> Unit = @Composable {
	}
}
