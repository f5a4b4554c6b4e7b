package quabevio.melvovio.iap

// Callback used by restorePurchases; does nothing
val restorePurchasesCallback =  { shouldLoadProducts: Boolean ->
}
