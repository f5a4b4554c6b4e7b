/*
 * A shared callback that does nothing, for action parameters that need some value.
 */
package quabevio.melvovio.fragments.library.views.common

internal object SimpleInformationDisplayEmptyAction: () -> Unit {
	override fun invoke() {
	}
}
