/*
 * Immutable value holding a highlight's id, display color and title.
 */
package quabevio.melvovio.adapters

data class Highlight(val id: Long, val color: Int, val title: String)
