package quabevio.melvovio.store.data

enum class StoreImageEnum : IStoreImage {

    /**
     * Fixed width and height per image kind, so covers of one kind share a size.
     */
    BOOK_SET_PARENT {
        override fun getWidth(): Float {
            return 85.0F
        }

        override fun getHeight(): Float {
            return 100.0F
        }
    },

    /**
     * List images are 42 by 66, narrower than the 85 by 100 book set parent.
     */
    LIST{
        override fun getWidth(): Float {
            return 42.0F
        }

        override fun getHeight(): Float {
            return 66.0F
        }
    },
}
