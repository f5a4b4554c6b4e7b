/*
 * Builds three composable item bodies once, when the object is first used, so callers reuse the
 * same lambda instances across recompositions. Each is made by composableLambdaInstance with a
 * fixed integer key and tracked = false. Each is then cast to a LazyItemScope receiver type. Every
 * block ignores its scope argument.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.readingHistoryScreen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import quabevio.melvovio.common.OTHorizontalDivider

// Shared item lambdas of the reading history list.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsReadingHistoryScreen {

    /**
     * Draws OTHorizontalDivider with no arguments, so its look comes entirely from that function's
     * own defaults.
     */
    internal val lambda_1 = composableLambdaInstance(
        key = -723404391,
        block = @Composable { _: LazyItemScope ->
            OTHorizontalDivider()
        },
        tracked = false
    ) as (@Composable LazyItemScope.() -> Unit)

    /**
     * Gives vertical gaps of 7 dp here and 10 dp in lambda_3. Callers pick the height by choosing
     * which lambda to use.
     */
    internal val lambda_2 = composableLambdaInstance(
        key = -1554145648,
        block = @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(7.dp))
        },
        tracked = false
    ) as (@Composable LazyItemScope.() -> Unit)

    internal val lambda_3 = composableLambdaInstance(
        key = -1452775662,
        block = @Composable { _: LazyItemScope ->
            Spacer(Modifier.height(10.dp))
        },
        tracked = false
    ) as (@Composable LazyItemScope.() -> Unit)
}
