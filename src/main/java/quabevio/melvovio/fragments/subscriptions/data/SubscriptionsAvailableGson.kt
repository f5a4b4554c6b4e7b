package quabevio.melvovio.fragments.subscriptions.data

/**
 * This is a wrapper class to deal with custom deserializing.
 */
data class SubscriptionsAvailableGson(val subscriptions: List<SubscriptionsAvailable>)
