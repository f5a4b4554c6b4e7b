/*
 * Key lambda that returns null for any input it gets.
 */
package quabevio.melvovio.fragments.subscriptions.views

private class NullItemKey : (Any?) -> Any? {
	override fun invoke(it: Any?): Any? {
		return null
	}
}
