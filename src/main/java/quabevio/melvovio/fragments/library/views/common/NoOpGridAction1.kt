/*
 * Does nothing when invoked; GridItemContent passes it as the book-set cover click handler.
 */
package quabevio.melvovio.fragments.library.views.common

internal object NoOpGridAction1 : () -> Unit {
    override fun invoke() { }
}
