package quabevio.melvovio.fragments.drawer.viewModels

/**
 * The number of subscription entries to load per batch.
 */
private const val SUB_LIST_NUM_OF_DATA_TO_LOAD = 15
