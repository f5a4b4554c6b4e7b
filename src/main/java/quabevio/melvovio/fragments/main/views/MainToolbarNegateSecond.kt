/*
 * Negates an Int: 16 gives -16, and Int.MIN_VALUE overflows back to itself.
 */
package quabevio.melvovio.fragments.main.views

private object MainToolbarNegateSecond : (Int) -> Int {
    override fun invoke(it: Int) = -it
}
