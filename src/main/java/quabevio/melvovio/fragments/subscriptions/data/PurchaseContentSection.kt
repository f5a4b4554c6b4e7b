package quabevio.melvovio.fragments.subscriptions.data

import com.google.gson.annotations.SerializedName

/**
 * Base class that all sections derive from.
 */
sealed class PurchaseContentSection {

    /**
     * Each subclass overrides this with the same "type" JSON key.
     */
    abstract val type: String?
}
