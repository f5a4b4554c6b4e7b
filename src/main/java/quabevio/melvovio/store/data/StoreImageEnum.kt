/*
 * Fixes display width and height for two store image kinds through IStoreImage, each constant
 * returning fixed values, for example 85 by 100 for BOOK_SET_PARENT.
 */
package quabevio.melvovio.store.data

enum class StoreImageEnum : IStoreImage {

    BOOK_SET_PARENT {
        override val width: Float get() {
            return 85.0F
        }

        override val height: Float get() {
            return 100.0F
        }
    },

    LIST{
        override val width: Float get() {
            return 42.0F
        }

        override val height: Float get() {
            return 66.0F
        }
    },
}
