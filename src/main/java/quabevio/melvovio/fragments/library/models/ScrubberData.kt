/*
 * Pairs a display letter with an integer position.
 */
package quabevio.melvovio.fragments.library.models

data class ScrubberData(
    val letter: String,
    val position: Int,
)
