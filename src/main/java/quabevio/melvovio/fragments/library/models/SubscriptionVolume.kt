package quabevio.melvovio.fragments.library.models

import unnamed.LibraryProduct

/**
 * Model class for volumes that belong to a subscription.
 */
data class SubscriptionVolume(
    val productId: Long,
    val doc: LibraryProduct?,
    val isChosen: Boolean, // True in case this is the currently chosen volume
    val isLocked: Boolean, // True in case the volume should be locked
    val coverImagePath: String
) {

    /**
     * Two volumes are equal when their productId matches, whatever their chosen, locked, doc or
     * cover state, so sets and lists treat state changes as the same volume.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is SubscriptionVolume) return false else productId == other.productId
    }

    /**
     * Built from productId alone to stay consistent with equals. Ids that differ only above the
     * low 32 bits share a hash.
     */
    override fun hashCode(): Int {
        return productId.toInt()
    }

    override fun toString(): String {
        return "SubscriptionVolume(productId=$productId, doc=$doc, isChosen=${isChosen}, isLocked=$isLocked, coverImagePath=$coverImagePath)"
    }
}
