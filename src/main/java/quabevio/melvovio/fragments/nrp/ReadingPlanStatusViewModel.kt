package quabevio.melvovio.fragments.nrp

/**
 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, ignoring daylight-saving changes.
 */
private const val MILLIS_PER_DAY = 86400000L
