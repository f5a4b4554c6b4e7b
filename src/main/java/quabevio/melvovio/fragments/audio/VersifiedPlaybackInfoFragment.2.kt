package quabevio.melvovio.fragments.audio

/**
 * Plain string names, so a misspelling is not caught at compile time.
 */
private val NOTIFICATIONS = arrayOf(
    "FileDownloadProgress",
    "ProductDownloadFinished",
)
