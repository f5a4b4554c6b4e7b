/*
 * Singleton no-argument callback whose invoke body is empty, so calling it changes nothing.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal object BasicInfoSectionEmptyAction : () -> Unit {
    override fun invoke() {}
}
