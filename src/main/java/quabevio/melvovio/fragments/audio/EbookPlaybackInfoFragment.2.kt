package quabevio.melvovio.fragments.audio

/**
 * Names of the notifications this fragment listens for; the download progress and download
 * finished messages.
 */
private val NOTIFICATIONS: Array<String> = arrayOf(
  "FileDownloadProgress",
  "ProductDownloadFinished"
)
