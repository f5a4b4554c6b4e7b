/*
 * Declares what a first-run repository must provide: interests, store items, offered Bibles,
 * download progress callbacks, install checks and shutdown, mostly as suspend calls.
 */
package quabevio.melvovio.firstRun.repos

import quabevio.melvovio.firstRun.models.IFirstRunBible
import quabevio.melvovio.firstRun.models.IFirstRunInterest
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.store.data.CategoryResult

interface IFirstRunRepo {

    suspend fun getInterestsJson(): String
    suspend fun firstRunStoreItems(): CategoryResult
    suspend fun offeredBibles(): List<IFirstRunBible>

    suspend fun registerForDownloadNotifications(listener: DownloadProgressListener.Callback)
    suspend fun getInterests(): List<IFirstRunInterest>
    suspend fun shutdown()

    /**
     * This is not a suspend function, so callers can check installation outside a coroutine.
     */
    fun isInstalled(productId: Long): Boolean

    fun  getHelpMeChooseBibles(): List<Long>
}
