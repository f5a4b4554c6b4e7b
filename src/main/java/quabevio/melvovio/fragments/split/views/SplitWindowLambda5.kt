/*
 * A Float callback whose invoke discards its argument and does nothing.
 */
package quabevio.melvovio.fragments.split.views

internal object SplitWindowLambda5 : (Float) -> Unit {
    override fun invoke(value: Float) { }
}
