/*
 * Accepts a Float and ignores it, so it works as a no-op callback.
 */
package quabevio.melvovio.fragments.split.views

internal object SplitWindowLambda2 : (Float) -> Unit {
    override fun invoke(value: Float) { }
}
