/*
 * Captures a view model, a ManageAudioData and a product id; invoking it first passes the data's
 * resource to onOffloadResource, then asks refreshManageAudioStorageData to reload storage data
 * for productId.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import quabevio.melvovio.fragments.library.models.ManageAudioData
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class OffloadResourceFunction(
    private val libraryViewModel: LibraryViewModel,
    private val manageAudioData: ManageAudioData,
    private val productId: Long,
) : Function0<Unit> {
    override fun invoke() {
        libraryViewModel.onOffloadResource(manageAudioData.resource)
        libraryViewModel.refreshManageAudioStorageData(productId)
    }
}
