/*
 * Negates the offset; a 1080 width becomes -1080, fully off the left edge.
 */
package quabevio.melvovio.firstRun.views

internal val negatedIntOffset: (Int) -> Int get() = { -it }
