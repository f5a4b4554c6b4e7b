/*
 * Host hooks to show and hide progress while templates download.
 */
package quabevio.melvovio.fragments.nrp

interface IShowsProgress {
    fun showProgress()
    fun hideProgress()
}
