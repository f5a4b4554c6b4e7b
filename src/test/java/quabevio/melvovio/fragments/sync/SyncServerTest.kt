package quabevio.melvovio.fragments.sync

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.ext.junit.runners.AndroidJUnit4
import core.otBook.location.otVerseLocation
import java.io.File
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import quabevio.melvovio.R
import quabevio.melvovio.activities.LoginActivity
import quabevio.melvovio.activities.ManualSyncActivity
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.fragments.annotations.repo.AnnotationsRepo
import quabevio.melvovio.fragments.annotations.repo.HighlighterRepo
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel
import quabevio.melvovio.util.ActivityManager
import stubserver.StubServer
import unnamed.LibraryProduct

/**
 * Sync against the stand-in server (stubs/server): signed in, a note and a highlight go up with the
 * manual sync, and each row is linked to its server item; a second, fresh app data (the next test, in a sandbox
 * of its own, a fresh process; the first test's server stays) signed in to the same account gets them with its sync.
 */
@RunWith(AndroidJUnit4::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SyncServerTest {
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Signs in on the login screen ([create]: as a new account). */
    private fun signIn(create: Boolean) {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        if (create) screen.findViewById<View>(R.id.newuser_button).performClick()
        screen.findViewById<EditText>(R.id.username_edittext).setText("lydia@example.com")
        screen.findViewById<EditText>(R.id.password_edittext).setText("purple cloth")
        screen.findViewById<View>(if (create) R.id.create_button else R.id.longin_button).performClick()
        val done = screen.getString(if (create) R.string.account_success else R.string.login_confirmed)
        waitFor("signed in") { ShadowToast.getTextOfLatestToast() == done }
    }

    /** The manual sync (ManualSyncActivity's OK). */
    private fun manualSync() {
        val main = Robolectric.buildActivity(QuabeVioMainActivity::class.java).get()
        ActivityManager(main)
        val screen = Robolectric.buildActivity(ManualSyncActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // what the main screen's create does (its sync service loops); the screen's resume resumes sync
        quabevio.melvovio.QuabeVioApplication.getInstance().setup()
        screen.findViewById<View>(R.id.okay).performClick()
    }

    @Test
    fun noteAndHighlightGoUpWithTheManualSync() {
        StubServer.start()
        signIn(create = true)
        val note = AnnotationsRepo.createAnnotationItem(-1L, -1L).otAnnotation
        AnnotationsRepo.updateAnnotationTitle(note, "Seller of purple")
        val highlight = AnnotationsRepo.createHighlightForVerseHyperlink(
            otVerseLocation(44, 16, 14), otVerseLocation(44, 16, 14), "Acts 16:14", HighlighterRepo.getAllHighlighters().first(), LibraryProduct(0L, null)
        )
        // taken before the sync: read while the sync threads run, it once locked against them
        val location = highlight.primaryLocation
        manualSync()
        // each row (the highlight's location too) is linked to the server's item
        waitFor("server items") {
            listOf(note, highlight, location).all { it.sequenceNumber > 0 }
        }
    }

    /** A fresh process (another instrumentation, of a package with no class, gives it a sandbox of its own); the first test's server answers. */
    @Test
    @Config(instrumentedPackages = ["quabevio.melvovio.fragments.sync.anotherdevice"])
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun secondFreshAppDataSyncsThemIntoItsLists() {
        // libcore-lib binds to the first class loader that loads it (the first test's): this sandbox's loads a copy before the app starts
        System.load(File(System.getProperty("java.library.path"), System.mapLibraryName("core-lib"))
            .copyTo(File.createTempFile("core-lib", ".so").apply { deleteOnExit() }, true).path)
        signIn(create = false)
        // the open notes and highlights lists reload when a sync finishes
        val notes = AnnotationsOverviewViewModel(-1L, -1L, 1L, -1L)
        val highlights = AnnotationsOverviewViewModel(-1L, -1L, 16L, -1L)
        listOf(notes, highlights).forEach { it.onResume(ProcessLifecycleOwner.get()) }
        manualSync()
        waitFor("note and highlight") {
            notes.annotationOverviewModel.value.annotations.any { it.annotationItem.value?.otAnnotation?.title?.value == "Seller of purple" } &&
                highlights.annotationOverviewModel.value.annotations.isNotEmpty()
        }
    }
}
