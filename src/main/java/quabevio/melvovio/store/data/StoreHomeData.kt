package quabevio.melvovio.store.data

/**
 * Holds a mutable list of store rows.
 */
class StoreHomeData {
    /**
     * Rows are shown in list order; the list starts empty.
     */
    val rows: MutableList<IStoreRow> = mutableListOf()
}
