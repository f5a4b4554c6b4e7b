/*
 * Callback that does nothing when invoked, used for subscription items.
 */
package quabevio.melvovio.fragments.subscriptions.views

private class SubscriptionItemNoOp : () -> Unit {
	override fun invoke() {
		// Intentionally does nothing
	}
}
