/*
 * A do-nothing callback object, passed where an action button needs a handler.
 */
package quabevio.melvovio.fragments.library.views.common

internal object SimpleInformationDisplayWithActionButtonEmptyAction : () -> Unit {
	override fun invoke() {
	}
}
