/*
 * Returns the given offset unchanged, for use as an offset function.
 */
package quabevio.melvovio.firstRun.views

internal object IdentityOffset : (Int) -> Int {
    override fun invoke(offset: Int) = offset
}
