/*
 * Returns its input offset as is; SlideOutExitB uses it as its target.
 */
package quabevio.melvovio.firstRun.views

internal object IdentityOffsetForExit : (Int) -> Int {
    override fun invoke(offset: Int): Int = offset
}
