/*
 * Shared no-argument action that does nothing when invoked.
 */
package quabevio.melvovio.fragments.annotations.views.common

object RibbonsEmptyAction : () -> Unit {
    override operator fun invoke() {}
}
