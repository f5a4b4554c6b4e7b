/*
 * Builds library products, subscriptions and book-set components directly in the core library,
 * then drives a LibraryViewModel through resume, filter and sort changes, item clicks, hiding and
 * unhiding, and checks what its flows expose. Each test seeds data through product() and
 * licensedBy(), then calls resumedViewModel(), which clears the repo's cached core library before
 * building the view model, so the seeded rows are loaded. Loading runs off the test thread, so
 * awaitLoaded polls a loading flag while idling the Robolectric main looper. Each test uses its
 * own range of product ids, and most assertions look items up by those ids rather than comparing
 * whole lists.
 */
package quabevio.melvovio.fragments.library.viewModels

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.library.otLibrary
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.fragments.library.events.LibraryEventBus
import quabevio.melvovio.fragments.library.events.navigate.OpenProductPage
import quabevio.melvovio.fragments.library.libraryRepo.LibraryOffloadStorageRepo
import quabevio.melvovio.fragments.library.libraryRepo.LibraryRepo
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.LibraryFilter
import quabevio.melvovio.fragments.library.models.LibraryFilterType
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.reader.models.dataModels.OpenDocumentInWebView
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.subscriptions.SubscriptionActivity
import unnamed.AppServices
import unnamed.CollectionComponent
import unnamed.DownloadManager2
import unnamed.FileDirectory
import unnamed.FileEntry2
import unnamed.LibraryProduct
import unnamed.OtString
import unnamed.SubscriptionRecord

/** The library screen's view model as its fragment drives it: resume, filter, sort, click. */
@RunWith(AndroidJUnit4::class)
class LibraryViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** A product as the account sync leaves it: store info, title, ownership; a local file when [bytes] is given. */
    private fun product(id: Long, title: String, type: Int = 1, owned: Boolean = true, bytes: Int? = 10, fileType: Int = 7): LibraryProduct {
        val library = otLibrary.getInstance()
        val doc = LibraryProduct.getOrCreate(library, id, false)
        doc.setTitle(OtString(title), false)
        doc.setDocumentType(type)
        // With owned = false the product is not owned outright, so in the expired-licence tests
        // the subscription from licensedBy() is its only licence.
        doc.putInt64AtColumnNamed("store_info_set", 1L)
        doc.putInt64AtColumnNamed("owns_product", if (owned) 1L else 0L)
        doc.Save()
        if (bytes != null) {
            // The file is named <id>.otpub in the settings directory and holds exactly bytes zero
            // bytes, so its size is bytes: 5000 for product 9502 in the offload test.
            val file = File((AppServices.getSettings() as FileDirectory).dir, "$id.otpub")
            file.writeBytes(ByteArray(bytes))
            // Records the written file against the product with the given file type: 5 for the
            // book-set volumes and the default 7 for everything else.
            otLibrary.updateFileRecord(FileEntry2(file), doc, fileType, 0L)
        }
        // Drops the product's cached state after the direct column writes, before the product is
        // returned.
        doc.clearCaches()
        return doc
    }

    /** The product's licence through a subscription, as the account sync records it. */
    private fun licensedBy(doc: LibraryProduct, subscriptionId: Long, status: Int): SubscriptionRecord {
        val library = otLibrary.getInstance()
        // The row is inserted first, so the SubscriptionRecord built on the next line refers to an
        // existing row with this id.
        library.GetManagedDataContext().insertObjectRow(subscriptionId, null, SubscriptionRecord.TableName())
        val subscription = SubscriptionRecord(subscriptionId, library)
        subscription.putStringAtColumnNamed("name", OtString("Study Pack"))
        // Both callers pass status 2 and then expect the product to be treated as expired.
        subscription.putInt64AtColumnNamed("status", status.toLong())
        subscription.Save()
        // This association is what ties the product to the subscription as its licence.
        library.GetManagedDataContext().associateObjects(doc, subscription)
        return subscription
    }

    /**
     * Clears the cached core library so that products seeded just before are loaded, resumes the
     * view model as its fragment would, and waits until loadingLibraryData is false. onClose lets
     * a test see whether the library closed.
     */
    private fun resumedViewModel(onClose: () -> Unit = {}): LibraryViewModel {
        LibraryRepo.clearCoreLibraryCache()
        val vm = LibraryViewModel(app, onClose)
        vm.onLifecycleResume()
        awaitLoaded(vm)
        return vm
    }

    /**
     * Sleeps 50 ms and idles the main looper before each check, so at least one pass runs even if
     * loading has not started yet. The unhide tests pass unhideScreenLoading in place of the
     * default flag. After 20 000 ms the loop stops and the assertion fails with "still loading".
     */
    private fun awaitLoaded(vm: LibraryViewModel, loading: () -> Boolean = { vm.loadingLibraryData.value }) {
        val end = System.currentTimeMillis() + 20000
        do {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        } while (loading() && System.currentTimeMillis() < end)
        assertFalse("still loading", loading())
    }

    /**
     * Product ids of the displayed items, in display order.
     */
    private fun shownIds(vm: LibraryViewModel) = vm.libraryItemsToDisplay.value.map { it.productId }

    @Test
    fun resumedLibraryListsTheOwnedProductsAndOffersFiltersAndSorts() {
        product(9101, "Genesis Commentary")
        product(9102, "Acts Study")
        val hidden = product(9103, "Hidden Book")
        hidden.setUserHidden(true)

        val vm = resumedViewModel()

        val shown = shownIds(vm)
        assertTrue(shown.containsAll(listOf(9101L, 9102L)))
        assertFalse(shown.contains(9103L))
        // Acts Study (9102) comes before Genesis Commentary (9101), as an alphabetical order of
        // titles would place them.
        assertTrue(shown.indexOf(9102L) < shown.indexOf(9101L))
        assertEquals(listOf(LibraryFilterType.FilterTypeAllBooks, LibraryFilterType.FilterTypeFavorites),
            vm.availableFilters.value.take(2).map { it.filterType })
        assertTrue(vm.availableFilters.value.any { it.filterType == LibraryFilterType.FilterTypeAudio })
        // The sort keys offered are 0, 1 and 3, in that order; 2 is not among them.
        assertEquals(listOf(0, 1, 3), vm.availableSorts.value.keys.toList())
    }

    @Test
    fun audioFilterAndRecentSortAreAppliedToTheList() {
        product(9201, "Alpha Text")
        product(9202, "Beta Audio", type = 2)
        val vm = resumedViewModel()
        // 9201 is marked opened after the first load, so the sort by key 3 below has an opening to
        // order by.
        otLibrary.getInstance().markOpened(LibraryProduct.get(9201)!!)

        // The audio filter leaves only 9202, the one product created with document type 2.
        vm.onFilterChange(LibraryRepo.getFilterByFilterType(app, LibraryFilterType.FilterTypeAudio, 3))
        awaitLoaded(vm)
        assertEquals(listOf(9202L), shownIds(vm))

        vm.onFilterChange(LibraryRepo.getFilterByFilterType(app, LibraryFilterType.FilterTypeAllBooks, 1))
        // After returning to all books, sort key 3 puts 9201 first; it is the only product opened
        // in this test.
        vm.onSortChange(3)
        awaitLoaded(vm)
        assertEquals(9201L, shownIds(vm).first())
    }

    @Test
    fun clickingAnOwnedInstalledItemOpensItInTheReaderAndClosesTheLibrary() {
        product(9301, "Owned Book")
        var closed = false
        val vm = resumedViewModel { closed = true }
        val item = vm.libraryItemsToDisplay.value.first { it.productId == 9301L } as Resource2

        // The product is owned and has a local file. The click therefore closes the library
        // through onClose and puts an OpenDocumentInWebView for it on the reader's bus, which is
        // read back from the replay cache.
        vm.onLibraryItemClicked(item)

        assertTrue(closed)
        val event = BibleWebViewRepo.mainWebViewEventBus.replayCache.last() as OpenDocumentInWebView
        assertEquals(9301L, event.doc!!.GetObjectId())
    }

    @Test
    fun clickingAProductWhoseOnlyLicenceHasExpiredOffersTheSubscriptionInsteadOfOpeningIt() {
        // The product is not owned and has no file, so its only licence is subscription 9390 at
        // status 2.
        val subscription = licensedBy(product(9302, "Expired Licence Book", owned = false, bytes = null), 9390L, status = 2)
        var closed = false
        val vm = resumedViewModel { closed = true }
        // Narrowing the list to that subscription lets single() find exactly one item with this
        // id.
        vm.onFilterChange(LibraryFilter.withSubscription(subscription))
        awaitLoaded(vm)
        val item = vm.libraryItemsToDisplay.value.single { it.productId == 9302L }
        // This is the last reader event before the click, possibly null, so the test can show that
        // the click adds no event.
        val opened = BibleWebViewRepo.mainWebViewEventBus.replayCache.lastOrNull()

        vm.onLibraryItemClicked(item)

        assertFalse(closed)
        assertEquals(opened, BibleWebViewRepo.mainWebViewEventBus.replayCache.lastOrNull())
        assertFalse(LibraryRepo.isDownloading(9302L))
        // Instead of opening or downloading the product, the click starts SubscriptionActivity,
        // seen as the application's next started activity.
        assertEquals(SubscriptionActivity::class.java.name,
            shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aBookSetIsListedOnceWithItsVolumesCounted() {
        val library = otLibrary.getInstance()
        // The set is document type 4 with no file. Volumes 9402 to 9404 become its components in
        // order 0 to 2 with role 3. Only 9404 is unowned, and only 9402 has a file.
        product(9401, "Commentary Set", type = 4, bytes = null)
        for ((order, id) in listOf(9402L, 9403L, 9404L).withIndex()) {
            product(id, "Volume ${order + 1}", owned = id != 9404L, bytes = if (id == 9402L) 10 else null, fileType = 5)
            val component = CollectionComponent.findOrCreate(library, 9401L, id)!!
            component.putInt64AtColumnNamed("role", 3L)
            component.putInt64AtColumnNamed("component_order", order.toLong())
            component.Save()
            // Each volume also records its parent set, and the list then shows only the set in
            // their place.
            LibraryProduct.get(id)!!.apply { putInt64AtColumnNamed("parent_bookset_id", 9401L); Save() }
        }

        val vm = resumedViewModel()

        val shown = shownIds(vm)
        assertFalse(shown.any { it in listOf(9402L, 9403L, 9404L) })
        val set = vm.libraryItemsToDisplay.value.single { it.productId == 9401L } as BookSet
        assertEquals(listOf(9402L, 9403L, 9404L), set.bookSetComponents.toList())
        // Of the three volumes, 1 is downloaded (9402) and 2 are owned (9402 and 9403).
        assertEquals(1, set.totalVolumesDownloaded.value)
        assertEquals(2, set.totalVolumesOwnedCount.value)
    }

    @Test
    fun offloadListLeadsWithTheLargestInstalledProductAndTotalsTheExpiredOnes() {
        product(9501, "Small", bytes = 100)
        product(9502, "Large", bytes = 5000)
        product(9503, "Medium", bytes = 900)
        product(9504, "Not installed", bytes = null)
        // This product is licensed only through a subscription at status 2 and has a 300-byte
        // file.
        licensedBy(product(9505, "Expired", owned = false, bytes = 300), 9590L, status = 2)

        val data = LibraryOffloadStorageRepo.getOffloadStorageData(app)

        val ids = data.documents.map { it.GetObjectId() }.filter { it in 9501L..9505L }
        // Installed products come largest first: 5000, 900, 300, then 100 bytes. 9504 has no file
        // and is absent, and the expired product is ranked with the others.
        assertEquals(listOf(9502L, 9503L, 9505L, 9501L), ids)
        assertEquals(5000L, data.resourceSizeMap[9502L])
        // The expired total is 9505's 300 bytes.
        assertEquals(300L, data.expiredResourcesSize)
    }

    @Test
    fun askingForAProductsStorePageIsPostedToTheLibraryScreen() {
        val posted = mutableListOf<OpenProductPage>()
        // An anonymous object whose @Subscribe method collects the OpenProductPage events posted
        // to the library bus while it is registered.
        val screen = object {
            @Subscribe
            fun onEvent(event: OpenProductPage) {
                posted.add(event)
            }
        }
        LibraryEventBus.getDefault()!!.register(screen)
        // The subscriber is registered only around this call, so posted holds only what this call
        // produced. The assertion compares against a freshly built OpenProductPage(9601L), so it
        // passes only if events compare by value.
        resumedViewModel().openStoreProductPage(9601L, "library")
        LibraryEventBus.getDefault()!!.unregister(screen)
        assertEquals(listOf(OpenProductPage(9601L)), posted)
    }

    @Test
    fun anOffloadedAndHiddenProductIsOfferedOnTheUnhideScreenUntilUnhidden() {
        product(9701, "To Hide")
        val vm = resumedViewModel()
        val item = vm.libraryItemsToDisplay.value.single { it.productId == 9701L }

        // Offloading and hiding removes 9701 from the list and makes the product unavailable.
        vm.onOffloadAndHideLibraryItem(item)
        awaitLoaded(vm)
        assertFalse(shownIds(vm).contains(9701L))
        assertFalse(LibraryProduct.get(9701)!!.isAvailable())
        // The unhide screen loads separately under its own flag, so awaitLoaded is given that flag
        // as its condition.
        vm.refreshUnhideScreenData()
        awaitLoaded(vm) { vm.unhideScreenLoading.value }
        val hidden = vm.hiddenLibraryItems.value.single { it.productId == 9701L }

        vm.onUnhideLibraryItem(hidden)
        // Clears the cached core library before the refresh, as resumedViewModel does before a
        // load.
        LibraryRepo.clearCoreLibraryCache()
        vm.refreshUnhideScreenData()
        awaitLoaded(vm) { vm.unhideScreenLoading.value }
        assertFalse(vm.hiddenLibraryItems.value.any { it.productId == 9701L })
    }
}
