/*
 * Negates an Int, so 24 becomes -24 and -8 becomes 8.
 */
package quabevio.melvovio.fragments.main.views

private object MainToolbarNegateFirst : (Int) -> Int {
    override fun invoke(it: Int) = -it
}
