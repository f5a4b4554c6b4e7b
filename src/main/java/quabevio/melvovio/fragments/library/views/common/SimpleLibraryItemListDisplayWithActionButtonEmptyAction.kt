/*
 * A no-op function object whose invoke returns immediately without side effects.
 */
package quabevio.melvovio.fragments.library.views.common

internal object SimpleLibraryItemListDisplayWithActionButtonEmptyAction : () -> Unit {
	override fun invoke() {
	}
}
