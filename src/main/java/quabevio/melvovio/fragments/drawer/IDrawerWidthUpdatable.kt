/*
 * Lets callers ask a drawer host to recompute and apply its drawer width.
 */
package quabevio.melvovio.fragments.drawer

interface IDrawerWidthUpdatable {
    fun updateDrawerWidth()
}
