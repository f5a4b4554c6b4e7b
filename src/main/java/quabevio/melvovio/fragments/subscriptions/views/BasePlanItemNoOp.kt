package quabevio.melvovio.fragments.subscriptions.views

/**
 * Placeholder click handler for a base plan item; invoking it has no effect.
 */
private class BasePlanItemNoOp : () -> Unit {
	override fun invoke()
	{
		// Intentionally does nothing
	}
}
