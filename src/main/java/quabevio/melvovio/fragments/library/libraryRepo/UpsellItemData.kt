/*
 * Keeps the upsell ids of one book set, plus the ids seen in the upgrade tab and in the
 * notification item's badge and visible states. Each of these four sets sits in a
 * MutableStateFlow, so collectors can observe updates.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import core.otBook.library.otLibrary
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.ProductComponents

data class UpsellItemData(
    val otBookSetId: Long,
    val allUpsells: MutableStateFlow<Set<Long>>,
    val upgradeTabUpsellsSeen: MutableStateFlow<Set<Long>>,
    val notificationItemBadgeUpsellsSeen: MutableStateFlow<Set<Long>>,
    val notificationItemVisibleUpsellsSeen: MutableStateFlow<Set<Long>>
) {
    companion object {
        /**
         * Wraps each plain set in a new flow, so the result shares no flow with any other
         * instance.
         */
        fun createFromGSONData(upsellItemGSON: UpsellItemDataGSON): UpsellItemData = UpsellItemData(
            upsellItemGSON.otBookSetId,
            MutableStateFlow(upsellItemGSON.allUpsells),
            MutableStateFlow(upsellItemGSON.upgradeTabUpsellsSeen),
            MutableStateFlow(upsellItemGSON.notificationItemBadgeUpsellsSeen),
            MutableStateFlow(upsellItemGSON.notificationItemVisibleUpsellsSeen),
        )
    }

    /**
     * Looked up again on every read instead of being stored, and it may be null.
     */
    val otBookSet: ProductComponents?
        get() = otLibrary.getInstance().getCollection(otBookSetId)
}
