package quabevio.melvovio.relatedcontent

/**
 * Each implementation gets the outcome of an entity database download check through exactly one of
 * these calls.
 */
interface EntityDbDownloadCallback {
    /**
     * User already downloaded previously
     */
    fun onAlreadyDownloaded()

    /**
     * User is connected over mobile data
     */
    fun onDataConnection(toDownload: List<Long>)

    /**
     * Download can start
     */
    fun onDownloading()

    /**
     * User is not connected
     */
    fun onNoConnection()
}
