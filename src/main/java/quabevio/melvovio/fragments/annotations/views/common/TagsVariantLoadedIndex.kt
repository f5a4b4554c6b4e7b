package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.State

/**
 * Supplies the current value of [indexesToLoad].
 */
internal class TagsVariantLoadedIndex(
    private val indexesToLoad: State<Int>
) : () -> Int {
    /**
     * Reads the State on every call, so callers get the current count rather than a captured copy.
     */
    override fun invoke(): Int {
        return indexesToLoad.value
    }
}
