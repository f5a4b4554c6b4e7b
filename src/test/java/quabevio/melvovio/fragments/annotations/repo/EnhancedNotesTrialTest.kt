/*
 * Steps the enhanced-notes feature from not started, to in trial, to an ended trial. After each
 * step it checks the purchase state, hasEnhancedNotesFeature and which page the note editor loads.
 * editorPage builds a new text note editor, runs loadQuillUrl into a state holder and keeps only
 * the page's file name. The ended trial is produced by writing an old start date straight into
 * PaidFeatureManager's trials map while holding its lock.
 */
package quabevio.melvovio.fragments.annotations.repo

import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.EnhancedNotesPurchaseStateEnum
import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModel
import quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen.loadQuillUrl
import unnamed.CalendarDate
import unnamed.PaidFeatureManager

/**
 * Enhanced (formatted) notes are a paid feature with a trial: the note editor loads the formatting
 * page only while the feature is paid or its trial runs.
 */
@RunWith(AndroidJUnit4::class)
class EnhancedNotesTrialTest {

    /** The page the note editor screen loads for a new note. */
    private fun editorPage(): String {
        val editor = NoteEditorViewModel(
            -1L, -1L, -1L, AnnotationCreationEnum.JUST_TEXT.ordinal, -1L, ContainingWindowEnum.ACTIVITY
        )
        val url = mutableStateOf("")
        // loadQuillUrl writes the chosen page into url; the WebView holder is passed empty.
        runBlocking { loadQuillUrl(url, editor.noteEditorStateModel.value, mutableStateOf<WebView?>(null)) }
        // Only the file name after the last slash is compared, so the base path of the URL does
        // not matter.
        return url.value.substringAfterLast('/')
    }

    @Test
    fun editorFormatsOnlyWhileTheTrialRunsAndATrialStartsOnce() {
        assertEquals(EnhancedNotesPurchaseStateEnum.TRIAL_NOT_STARTED_AND_NOT_PURCHASED, EnhancedNotesPurchaseRepo.getPurchaseStateEnum())
        assertFalse(EnhancedNotesPurchaseRepo.hasEnhancedNotesFeature())
        assertEquals("regularNotes.html", editorPage())

        EnhancedNotesPurchaseRepo.startNotesTrial()
        assertEquals(EnhancedNotesPurchaseStateEnum.IN_TRIAL, EnhancedNotesPurchaseRepo.getPurchaseStateEnum())
        // The end date in seconds, compared with now and later with the end after a second start.
        val end = EnhancedNotesPurchaseRepo.getTrialEndDate()!!.toUnixSeconds()
        assertTrue(end > CalendarDate.now().toUnixSeconds())
        assertEquals("enhancedNotes.html", editorPage())
        // Starting again during a running trial must leave the end date unchanged, checked exactly
        // with zero tolerance.
        EnhancedNotesPurchaseRepo.startNotesTrial()
        assertEquals(end, EnhancedNotesPurchaseRepo.getTrialEndDate()!!.toUnixSeconds(), 0.0)

        // the trial started longer ago than it lasts: it has ended and is not started again
        val manager = PaidFeatureManager.getInstance()
        // Takes the manager's lock, so this write does not interleave with other code that takes
        // the same lock.
        synchronized(manager.lock) {
            // A trial that lasts TRIAL_DAYS days, started TRIAL_DAYS + 1 days ago, ended a day
            // ago.
            manager.trials.put(80692L, CalendarDate.now().addDays(-(PaidFeatureManager.TRIAL_DAYS + 1)))
        }
        assertEquals(EnhancedNotesPurchaseStateEnum.TRIAL_COMPLETED_AND_NOT_PURCHASED, EnhancedNotesPurchaseRepo.getPurchaseStateEnum())
        assertFalse(EnhancedNotesPurchaseRepo.hasEnhancedNotesFeature())
        // An ended trial cannot be restarted: the state stays completed and the editor stays on
        // regular notes.
        EnhancedNotesPurchaseRepo.startNotesTrial()
        assertEquals(EnhancedNotesPurchaseStateEnum.TRIAL_COMPLETED_AND_NOT_PURCHASED, EnhancedNotesPurchaseRepo.getPurchaseStateEnum())
        assertEquals("regularNotes.html", editorPage())
    }
}
