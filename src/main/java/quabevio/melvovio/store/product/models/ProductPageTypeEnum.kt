/*
 * Maps integer page-type ids to enum values; getFromId returns DEFAULT for any unknown id, so 5
 * gives DEFAULT.
 */
package quabevio.melvovio.store.product.models

enum class ProductPageTypeEnum(val id: Int) {
    DEFAULT(0), SIMPLIFIED(1), VOLUME_SUBSCRIPTION(2), VOLUME_SIMPLE_BROWSE(3);

    companion object {
        fun getFromId(id: Int): ProductPageTypeEnum {
            return when (id) {
                DEFAULT.id -> DEFAULT
                SIMPLIFIED.id -> SIMPLIFIED
                VOLUME_SUBSCRIPTION.id -> VOLUME_SUBSCRIPTION
                VOLUME_SIMPLE_BROWSE.id -> VOLUME_SIMPLE_BROWSE
                else -> DEFAULT
            }
        }
    }
}
