package quabevio.melvovio.iap

/**
 * The paywallShown flag is accepted but ignored, so purchase updates trigger nothing here.
 */
val onPurchasesUpdated = { paywallShown: Boolean ->
    // no Op
}
