/*
 * A one-argument callback that stores a reported text size into the given MutableState, so
 * composables reading that state recompose at the new size.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.TextUnit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

@Suppress("KotlinClassInternalInJava", "KotlinInternalInJava")
internal class TopBarReadingHistoryTabsLambda2(
    private val maxTextSizeCaptured: MutableState<TextUnit>,
) : Lambda<Unit>(1), Function1<TextUnit?, Unit> {
    override fun invoke(textSize: TextUnit?) {
        // The parameter may be null, but a null size throws NullPointerException here instead of
        // being stored.
        maxTextSizeCaptured.value = textSize!!
    }
}
