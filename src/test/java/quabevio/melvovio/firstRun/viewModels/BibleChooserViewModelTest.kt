package quabevio.melvovio.firstRun.viewModels

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import quabevio.melvovio.firstRun.repos.FirstRunRepo
import quabevio.melvovio.firstRun.repos.IFirstRunRepo
import stubserver.StubServer

/** The chooser's lists hold each product id once, also where the store's list answers before the offered list. */
@RunWith(AndroidJUnit4::class)
class BibleChooserViewModelTest {

    @Test
    fun storeListBeforeOfferedListShowsEachBibleOnce() {
        StubServer.start()
        val real = FirstRunRepo()
        val storeAnswered = CompletableDeferred<Unit>()
        // The offered list answers once the store's list has answered (or after 5 s, where it is asked for first).
        val repo = object : IFirstRunRepo by real {
            override suspend fun firstRunStoreItems() = real.firstRunStoreItems().also { storeAnswered.complete(Unit) }
            override suspend fun offeredBibles() = withContext(Dispatchers.IO) { withTimeoutOrNull(5_000) { storeAnswered.await() }; real.offeredBibles() }
        }
        val model = BibleChooserViewModel(repo) {}
        val deadline = System.currentTimeMillis() + 30_000
        while (model.bibleChooserStateFlow.value.let { it.offeredBibles == null || it.moreItems == null } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        val state = model.bibleChooserStateFlow.value
        val ids = listOf(state.offeredBibles, state.moreItems, state.paid, state.morePaid).flatMap { it.orEmpty() }.map { it.productId }
        assertEquals(ids.distinct(), ids)
    }
}
