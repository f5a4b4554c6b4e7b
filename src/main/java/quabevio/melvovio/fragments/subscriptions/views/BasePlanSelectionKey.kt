/*
 * Turns a key function over plans into an index lookup for a lazy list's item keys.
 */
package quabevio.melvovio.fragments.subscriptions.views

import quabevio.melvovio.fragments.subscriptions.data.BasePlan

private class BasePlanSelectionKey(
	private val key: (BasePlan) -> Any,
	private val items: List<BasePlan>,
) : (Int) -> Any {
	override fun invoke(index: Int) = key(items[index])
}
