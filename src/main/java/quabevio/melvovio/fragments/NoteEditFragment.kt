package quabevio.melvovio.fragments

/**
 * Negative values, distinct from each other.
 */
const val CREATE_FROM_SELECTION: Int = -1

const val CREATE_FROM_LOCATION: Int = -2

const val MAX_NOTE_SIZE: Int = 48000
