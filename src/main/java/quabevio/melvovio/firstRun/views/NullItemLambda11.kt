/*
 * Same as NullItemLambda1: returns null whatever argument it receives.
 */
package quabevio.melvovio.firstRun.views

object NullItemLambda11 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
