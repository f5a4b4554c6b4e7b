/*
 * Passes the offset through unchanged; the slide-in enter transition uses it.
 */
package quabevio.melvovio.firstRun.views

internal object IdentityOffsetForEnter : (Int) -> Int {
    override fun invoke(offset: Int) = offset
}
