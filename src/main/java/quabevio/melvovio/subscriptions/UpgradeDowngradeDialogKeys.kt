/*
 * Two string key constants, each holding its own name as value.
 */
@file:JvmName("UpgradeDowngradeDialogViewKt")

package quabevio.melvovio.subscriptions

const val KEY_BILLING_ID = "KEY_BILLING_ID"

const val KEY_SUBSCRIPTION_ID = "KEY_SUBSCRIPTION_ID"
