package quabevio.melvovio.fragments.audio

import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import core.otBook.library.otLibrary
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowPopupMenu
import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.DrivingActivity
import quabevio.melvovio.activities.OTAudioActivity
import quabevio.melvovio.activities.OTAudioTabletActivity
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.audio.dash.util.AudioCache
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil
import org.robolectric.annotation.Config
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.audioV2.repos.AudioTextRepo
import quabevio.melvovio.audioV2.services.MediaPlayerService
import quabevio.melvovio.common.verseChooser.viewmodels.AudioVerseChooserFragment
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.ReadingModeThemeEnum
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.UIUtils
import unnamed.AppServices
import unnamed.FileDirectory
import unnamed.FileEntry2
import unnamed.LibraryProduct
import unnamed.OtString
import unnamed.ProductModel

/**
 * The audio screens as the program opens them on a phone and on a tablet: the player opens for an
 * audio product in the library, shows its info pane (verse by verse for a Bible whose text is in the
 * library, else the book's), and its overflow menu, verse chooser button, info pane links and footer
 * open the rest (details, downloads, bookmarks and clips, sleep timer, verse chooser, driving mode).
 */
@RunWith(AndroidJUnit4::class)
class AudioScreensTest {
    private lateinit var host: Activity
    private val failures = mutableListOf<String>()

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UIUtils.initScreenDimensions(host)
        // The player screens bind the player service; Robolectric hands out the binder a service registers.
        val player = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        shadowOf(host.application).setComponentNameAndServiceForBindService(
            ComponentName(host, MediaPlayerService::class.java), player.onBind(Intent(host, MediaPlayerService::class.java)))
    }

    /** A 1x1 PNG: the cover the audio file holds in its metadata, and the one the library fetches for the product. */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="

    /**
     * An audio product as a download leaves it for the library to find (see AudioSleepTimerAndPlaylistTest):
     * [flags] "audio|bible" for a Bible linked to the text product [textId], else a plain audio book.
     */
    private fun installAudio(id: Long, title: String, flags: String, textId: Long? = null) {
        val file = File(host.cacheDir, "$id.hcAudio")
        ProductModel(FileEntry2(file)).apply { Open(2); Dispose() }
        val db = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE)
        row(db, "Metadata", "Key", "ProductId", "Value", id)
        row(db, "Metadata", "Key", "Title", "Value", title)
        row(db, "Metadata", "Key", "ResourceTypeFlags", "Value", flags)
        row(db, "Metadata", "Key", "CoverImage", "Value", "data:image/png;base64,$png")
        if (textId != null) {
            row(db, "Metadata", "Key", "TextProductIds", "Value", textId)
            row(db, "Books", "Number", 1, "SortIndex", 1)
        }
        row(db, "Authors", "Name", "A Writer")
        row(db, "Narrators", "Name", "A Reader")
        row(db, "Tracks", "id", 1, "Title", "Genesis 1", "Location", "gen1")
        row(db, "Verses", "Reference", 1001001, "Start", 0, "Duration", 4000, "Track_id", 1)
        db.close()
        otLibrary.getInstance().FileFound(FileEntry2(file), 0)
        // The account sync gives the product its store title; the library's cover task saves the store's cover of each product as "<id>.jpg" in the settings folder.
        File((AppServices.getSettings() as FileDirectory).dir, "$id.jpg").writeBytes(java.util.Base64.getDecoder().decode(png))
        LibraryProduct.get(id)!!.apply { setTitle(OtString(title), false); Save() }
    }

    /** The text Bible an audio Bible links to, downloaded as the library records it. */
    private fun installText(id: Long) {
        val doc = LibraryProduct.getOrCreate(otLibrary.getInstance(), id, false)
        doc.setTitle(OtString("Text Bible"), false)
        doc.setDocumentType(1)
        doc.Save()
        val file = File((AppServices.getSettings() as FileDirectory).dir, "$id.otpub")
        file.writeBytes(ByteArray(10))
        otLibrary.updateFileRecord(FileEntry2(file), doc, 7, 0L)
        doc.clearCaches()
    }

    private fun row(db: SQLiteDatabase, table: String, vararg columnsAndValues: Any) {
        val values = ContentValues()
        for (i in columnsAndValues.indices step 2) values.put(columnsAndValues[i] as String, columnsAndValues[i + 1].toString())
        db.insertOrThrow(table, null, values)
    }

    private fun rootCause(t: Throwable): String {
        var c = t
        while (c.cause != null && c.cause !== c) c = c.cause!!
        return "$c @ ${c.stackTrace.take(4).joinToString()}"
    }

    private fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20) }
    }

    /**
     * Starts the activity that [from] started (after [launch]) and returns it if it shows a [fragment]
     * whose view is in [container]; records a failure otherwise.
     */
    private fun <T : Fragment> opens(from: Activity, host: Class<out Activity>, fragment: Class<T>, container: Int, launch: () -> Unit): Pair<FragmentActivity, T>? {
        val name = "${host.simpleName}(${fragment.simpleName})"
        val crashes = mutableListOf<Throwable>()
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            while (shadowOf(from).nextStartedActivity != null) { /* what it started before */ }
            launch()
            val intent = shadowOf(from).nextStartedActivity
            if (intent?.component?.className != host.name) { failures += "$name: started $intent"; return null }
            val activity = Robolectric.buildActivity(host, intent).setup().get() as FragmentActivity
            idle()
            val shown = activity.supportFragmentManager.findFragmentById(container)
            if (crashes.isNotEmpty()) failures += "$name: crashed: ${rootCause(crashes[0])}"
            else if (activity.isFinishing) failures += "$name: finished"
            else if (!fragment.isInstance(shown)) failures += "$name: shows $shown"
            else if (shown!!.view?.isAttachedToWindow != true) failures += "$name: fragment view not shown"
            else return activity to fragment.cast(shown)
        } catch (t: Throwable) {
            failures += "$name: ${rootCause(t)}"
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
        return null
    }

    /** The screen [shown] shows the book's [title] in its view [id]. */
    private fun titled(shown: Pair<FragmentActivity, Fragment>?, id: Int, title: String) {
        val text = shown?.second?.view?.findViewById<TextView>(id)?.text?.toString() ?: return
        if (text != title) failures += "${shown.second.javaClass.simpleName}: title \"$text\""
    }

    /** The list of the screen [shown] loads (in the background) and its first row's [rowText] view reads [text]. */
    private fun lists(shown: Pair<FragmentActivity, Fragment>?, rowText: Int, text: String) {
        val list = shown?.second?.view?.findViewById<RecyclerView>(R.id.recycler_view) ?: return
        try {
            val deadline = System.currentTimeMillis() + 10_000
            while ((list.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) idle()
            @Suppress("UNCHECKED_CAST") val rows = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
            if (rows == null || rows.itemCount == 0) { failures += "${shown.second.javaClass.simpleName}: no rows"; return }
            val row = rows.createViewHolder(list, rows.getItemViewType(0)).also { rows.bindViewHolder(it, 0) }
            val shownText = row.itemView.findViewById<TextView>(rowText)?.text?.toString()
            if (shownText != text) failures += "${shown.second.javaClass.simpleName}: first row \"$shownText\""
        } catch (t: Throwable) {
            failures += "${shown.second.javaClass.simpleName} rows: ${rootCause(t)}"
        }
    }

    private fun assertNoFailures() = assertEquals("", failures.joinToString("\n"))

    private val inDialog = R.id.dialog_fragment_container

    /**
     * An audio Bible whose text is in the library: the player shows the verse-by-verse info pane; its
     * menu opens bookmarks and clips, the sleep timer, the details and the downloads; its verse button
     * the audio verse chooser; the info pane's download arrow the downloads; the footer driving mode.
     */
    @Test
    fun audioBiblePlayerOpensItsScreens() {
        installText(9001)
        installAudio(9301, "Audio Bible", "audio|bible", 9001)
        val (playerActivity, player) = opens(host, OTAudioActivity::class.java, AudioPlayerFragment::class.java, inDialog) {
            AudioPlayerFragment.launchProduct(host, 9301L)
        } ?: return assertNoFailures()
        val info = player.parentFragmentManager.findFragmentById(R.id.content_container)
        if (info !is VersifiedPlaybackInfoFragment || info.view?.isShown != true) failures += "info pane: $info"
        else titled(playerActivity to info, R.id.versified_title, "Audio Bible")

        fun menuItem(id: Int) {
            player.requireView().findViewById<View>(R.id.overflow_container).performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
        }
        titled(opens(playerActivity, OTAudioActivity::class.java, BookmarksAndClipsFragment::class.java, inDialog) { menuItem(R.id.bookmarks_and_clips) }, R.id.title, "Audio Bible")
        // The details credit the authors under "By" and the narrators under "Narrated by".
        opens(playerActivity, OTAudioActivity::class.java, AudioDetailsFragment::class.java, inDialog) { menuItem(R.id.view_details) }.let {
            titled(it, R.id.title, "Audio Bible")
            titled(it, R.id.narrator, "Narrated by A Reader")
        }
        // The downloads list the Bible's books.
        opens(playerActivity, DialogActivity::class.java, AudioDownloadFragment::class.java, inDialog) { menuItem(R.id.manage_storage) }.let {
            titled(it, R.id.title, "Audio Bible")
            lists(it, R.id.download_name, "Genesis")
        }
        // Nothing in the tree opens the details in a dialog, where they take their dialog layout; opened as the downloads are.
        titled(opens(playerActivity, DialogActivity::class.java, AudioDetailsFragment::class.java, inDialog) {
            DialogActivity.launch(playerActivity, AudioDetailsFragment::class.java, android.os.Bundle().apply { putLong("ProductID", 9301L) })
        }, R.id.title, "Audio Bible")
        // The sleep timer lists its choices; a click on one stores it.
        opens(playerActivity, OTAudioActivity::class.java, SleepTimerFragment::class.java, inDialog) { menuItem(R.id.sleep_timer) }?.let { (_, sleep) ->
            val rows = sleep.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            rows.getChildAt(1)?.findViewById<View>(R.id.overlay)?.performClick()
            val chosen = PreferenceManager.getDefaultSharedPreferences(host).getInt(SleepTimerFragment.SLEEP_TIMER_KEY, 0)
            if (chosen != SleepTimerFragment.TIME_EIGHT) failures += "sleep timer: ${rows.childCount} rows, chose $chosen"
        }
        opens(playerActivity, OTAudioActivity::class.java, AudioVerseChooserFragment::class.java, inDialog) {
            player.requireView().findViewById<View>(R.id.verse_chooser).performClick()
        }
        if (info is VersifiedPlaybackInfoFragment) opens(playerActivity, OTAudioActivity::class.java, AudioDownloadFragment::class.java, inDialog) {
            info.requireView().findViewById<View>(R.id.versified_download_arrow).performClick()
        }

        // Driving mode, from the footer's driving button, shows the book's cover.
        try {
            while (shadowOf(playerActivity).nextStartedActivity != null) { }
            val footer = player.childFragmentManager.findFragmentById(R.id.bottom_buttons_container)!!
            footer.requireView().findViewById<View>(R.id.driving).performClick()
            val intent = shadowOf(playerActivity).nextStartedActivity
            val driving = Robolectric.buildActivity(DrivingActivity::class.java, intent).setup().get()
            idle()
            if (driving.isFinishing || driving.findViewById<ImageView>(R.id.cover_image).drawable == null ||
                driving.findViewById<ImageView>(R.id.blurred_image).drawable == null) failures += "DrivingActivity: no cover"
        } catch (t: Throwable) {
            failures += "DrivingActivity: ${rootCause(t)}"
        }
        assertNoFailures()
    }

    /** The player lays out its play control and its verse line inside its window, whole and with a size. */
    @Test
    fun playerShowsItsPlayControlAndVerseLine() {
        installText(9001)
        installAudio(9301, "Audio Bible", "audio|bible", 9001)
        val (_, player) = opens(host, OTAudioActivity::class.java, AudioPlayerFragment::class.java, inDialog) {
            AudioPlayerFragment.launchProduct(host, 9301L)
        } ?: return assertNoFailures()
        for (id in listOf(com.google.android.exoplayer2.ui.R.id.exo_play, R.id.verse_chooser)) {
            val view = player.requireView().findViewById<View>(id)
            val shown = android.graphics.Rect()
            if (!view.getGlobalVisibleRect(shown) || view.height == 0 || shown.height() != view.height || shown.width() != view.width)
                failures += "${view.resources.getResourceEntryName(id)}: shows $shown of ${view.width}x${view.height}"
        }
        assertNoFailures()
    }

    /** In the night reading mode (the device's dark mode) the player's window takes the night theme's dark background. */
    @Test
    @Config(qualifiers = "night")
    fun playerWindowTakesTheReadingModesTheme() {
        installText(9001)
        installAudio(9301, "Audio Bible", "audio|bible", 9001)
        // the reading mode is chosen over the main screen, which it restyles
        ActivityManager(Robolectric.buildActivity(QuabeVioMainActivity::class.java).get())
        ReadingModeUtils.getInstance().setReadingMode(ReadingModeThemeEnum.NIGHT_THEME)
        try {
            val (playerActivity, _) = opens(host, OTAudioActivity::class.java, AudioPlayerFragment::class.java, inDialog) {
                AudioPlayerFragment.launchProduct(host, 9301L)
            } ?: return assertNoFailures()
            val background = playerActivity.window.decorView.background
            assertTrue("$background", background is ColorDrawable && Color.luminance(background.color) < 0.5f)
        } finally {
            ReadingModeUtils.getInstance().setReadingMode(ReadingModeThemeEnum.DEFAULT_THEME)
        }
    }

    /** On its first page (the books) the audio verse chooser's close button closes it. */
    @Test
    fun audioVerseChooserClosesFromItsFirstPage() {
        installText(9001)
        installAudio(9301, "Audio Bible", "audio|bible", 9001)
        val (playerActivity, player) = opens(host, OTAudioActivity::class.java, AudioPlayerFragment::class.java, inDialog) {
            AudioPlayerFragment.launchProduct(host, 9301L)
        } ?: return assertNoFailures()
        val (chooserActivity, chooser) = opens(playerActivity, OTAudioActivity::class.java, AudioVerseChooserFragment::class.java, inDialog) {
            player.requireView().findViewById<View>(R.id.verse_chooser).performClick()
        } ?: return assertNoFailures()
        assertEquals("tocpage", chooser._navController?.currentDestination?.route)
        chooser.onBackPressed()
        idle()
        assertTrue(chooserActivity.isFinishing)
    }

    /** The downloads closed before their list has loaded: the load ends without the screen. */
    @Test
    fun downloadsClosedBeforeTheirListLoads() {
        installAudio(9302, "Audio Book", "audio")
        val loads = PausedExecutorService()
        ShadowPausedAsyncTask.overrideExecutor(loads)
        DialogActivity.launch(host, AudioDownloadFragment::class.java, android.os.Bundle().apply { putLong("ProductID", 9302L) })
        Robolectric.buildActivity(DialogActivity::class.java, shadowOf(host).nextStartedActivity).setup().pause().stop().destroy()
        loads.runAll()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The player's verse text follows a change of audio book, also to a track of the same number. */
    @Test
    fun verseTextFollowsTheAudioBook() {
        installAudio(9302, "Audio Book", "audio")
        installAudio(9303, "Audio Book", "audio")
        val repo = AudioTextRepo()
        repo.loadedProduct = 9302L
        repo.updateVerses(1)
        repo.loadedProduct = 9303L
        repo.updateVerses(1)
        assertNotNull(repo.findCurrentVerseData(0))
    }

    /** A plain audio book (no Bible text): the player shows the book's info pane, whose details link opens the details. */
    @Test
    fun audioBookPlayerShowsTheBookInfo() {
        installAudio(9302, "Audio Book", "audio")
        val (playerActivity, player) = opens(host, OTAudioActivity::class.java, AudioPlayerFragment::class.java, inDialog) {
            AudioPlayerFragment.launchProduct(host, 9302L)
        } ?: return assertNoFailures()
        val info = player.parentFragmentManager.findFragmentById(R.id.content_container)
        if (info !is EbookPlaybackInfoFragment || info.view?.isShown != true) failures += "info pane: $info"
        else {
            titled(playerActivity to info, R.id.ebook_title, "Audio Book")
            titled(opens(playerActivity, OTAudioActivity::class.java, AudioDetailsFragment::class.java, inDialog) {
                info.requireView().findViewById<View>(R.id.ebook_view_details).performClick()
            }, R.id.title, "Audio Book")
        }
        assertNoFailures()
    }

    /** The volume-up key in the player raises the volume a step (the footer's slider shows it). */
    @Test
    fun volumeUpKeyRaisesTheVolume() {
        installAudio(9302, "Audio Book", "audio")
        val (playerActivity, _) = opens(host, OTAudioActivity::class.java, AudioPlayerFragment::class.java, inDialog) {
            AudioPlayerFragment.launchProduct(host, 9302L)
        } ?: return assertNoFailures()
        val audio = host.getSystemService(android.media.AudioManager::class.java)
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0)
        playerActivity.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(8, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC))
    }

    /**
     * A downloaded audio book: the player loads its first track (the stream's manifest from the
     * track's cache, as a download leaves it), and the info pane's ribbon makes a bookmark there; the
     * dialog's link opens the bookmarks and clips, which list it under the track's title.
     */
    @Test
    fun ribbonBookmarkIsListedInBookmarksAndClips() {
        installAudio(9303, "Audio Book", "audio")
        TrackDownloadStatusUtil("9303", "gen1").setStatus(true)
        val manifest = """<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT4S"><Period/></MPD>"""
        CacheWriter(CacheDataSource(AudioCache.getInstance().createCache("9303", "gen1"), ByteArrayDataSource(manifest.toByteArray())),
            DataSpec(Uri.parse("https://media.example/media/content/9303/gen1/stream.mpd")), null, null).cache()
        val (playerActivity, player) = opens(host, OTAudioActivity::class.java, AudioPlayerFragment::class.java, inDialog) {
            AudioPlayerFragment.launchProduct(host, 9303L)
        } ?: return assertNoFailures()
        val info = player.parentFragmentManager.findFragmentById(R.id.content_container)!!
        lists(opens(playerActivity, OTAudioActivity::class.java, BookmarksAndClipsFragment::class.java, inDialog) {
            info.requireView().findViewById<View>(R.id.ebook_ribbon).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.view_all_bookmarks).performClick()
        }, R.id.location_view, "Genesis 1")
        assertNoFailures()
    }

    /**
     * On a tablet the player opens in the tablet audio activity, which shows each screen the player
     * and its info pane push beside it, in its own (tablet) layout.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun tabletPlayerShowsTheAudioScreensItPushes() {
        installText(9001)
        installAudio(9301, "Audio Bible", "audio|bible", 9001)
        val inTablet = R.id.activity_fragment_container
        val (tablet, player) = opens(host, OTAudioTabletActivity::class.java, AudioPlayerFragment::class.java, inTablet) {
            AudioPlayerFragment.launchProduct(host, 9301L)
        } ?: return assertNoFailures()
        val info = player.parentFragmentManager.findFragmentById(R.id.content_container)
        if (info !is VersifiedPlaybackInfoFragment || info.view?.isShown != true) return assertNoFailures().also { failures += "info pane: $info" }
        fun pushes(screen: Class<out Fragment>, titleId: Int?, push: () -> Unit) {
            try {
                push()
                idle()
                val shown = tablet.supportFragmentManager.findFragmentById(inTablet)
                if (!screen.isInstance(shown) || shown!!.view?.isAttachedToWindow != true) failures += "${screen.simpleName}: shows $shown"
                else if (titleId != null) titled(tablet to shown, titleId, "Audio Bible")
            } catch (t: Throwable) {
                failures += "${screen.simpleName}: ${rootCause(t)}"
            }
        }
        fun menuItem(id: Int) {
            player.requireView().findViewById<View>(R.id.overflow_container).performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
        }
        pushes(BookmarksAndClipsFragment::class.java, R.id.title) { menuItem(R.id.bookmarks_and_clips) }
        pushes(SleepTimerFragment::class.java, null) { menuItem(R.id.sleep_timer) }
        pushes(AudioDetailsFragment::class.java, R.id.title) { info.requireView().findViewById<View>(R.id.versified_view_details).performClick() }
        pushes(AudioDownloadFragment::class.java, R.id.title) { info.requireView().findViewById<View>(R.id.versified_download_arrow).performClick() }
        pushes(AudioVerseChooserFragment::class.java, null) { player.requireView().findViewById<View>(R.id.verse_chooser).performClick() }
        assertNoFailures()
    }
}
