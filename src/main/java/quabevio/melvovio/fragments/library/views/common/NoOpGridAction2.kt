/*
 * Does nothing when invoked; GridItemContent passes it as the dialog dismissal handler.
 */
package quabevio.melvovio.fragments.library.views.common

internal object NoOpGridAction2 : () -> Unit {
    override fun invoke() { }
}
