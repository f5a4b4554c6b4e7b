/*
 * A second shared no-argument action whose body is empty.
 */
package quabevio.melvovio.fragments.annotations.views.common

object RibbonsEmptyAction2 : () -> Unit {
    override operator fun invoke() {}
}
