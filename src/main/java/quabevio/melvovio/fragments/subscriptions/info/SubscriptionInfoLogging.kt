/*
 * Defines a file-private logging source label, compiled into the class SubscriptionInfoAdapterKt.
 */
@file:JvmName("SubscriptionInfoAdapterKt")

package quabevio.melvovio.fragments.subscriptions.info

private const val LOGGING_SOURCE = "account_status"
