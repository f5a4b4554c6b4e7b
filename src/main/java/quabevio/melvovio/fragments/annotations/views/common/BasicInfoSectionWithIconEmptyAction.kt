/*
 * Singleton no-argument callback; invoking it performs no work and returns.
 */
package quabevio.melvovio.fragments.annotations.views.common

internal object BasicInfoSectionWithIconEmptyAction : () -> Unit {
    override fun invoke() {}

}
