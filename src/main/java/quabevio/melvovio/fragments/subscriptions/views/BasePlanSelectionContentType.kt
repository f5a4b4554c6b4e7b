/*
 * Turns a content-type function over plans into an index lookup on a fixed list that may hold
 * nulls.
 */
package quabevio.melvovio.fragments.subscriptions.views

import quabevio.melvovio.fragments.subscriptions.data.BasePlan

private class BasePlanSelectionContentType(
	private val contentType: (BasePlan?) -> Any?,
	private val items: List<BasePlan?>,
) : (Int) -> Any? {
	override fun invoke(index: Int) = contentType(items[index])
}
