/*
 * A shared action that does nothing when invoked, usable wherever a no-argument callback is
 * required.
 */
package quabevio.melvovio.fragments.library.views.common

internal object NoOpListAction : () ->  Unit {
    override fun invoke() { }
}
