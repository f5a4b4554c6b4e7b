package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.fragments.library.models.StudyBible

object LibraryStudyBibleTutorial {
    /**
     * The [StudyBible] we should show a tutorial for when we go to open it first.
     */
    var studyBible: StudyBible? = null
        private set

    // True when no study bible tutorial has been shown yet
    var showFullTutorial = false
        private set

    fun setupTutorialDataIfNeeded(context: Context, studyBible: StudyBible) {
        val tutorialsShown = LibraryPreferences.LIBRARY_STUDY_BIBLE_TUTORIALS_SHOWN.getLongs(context)
        // A bible whose tutorial was already recorded leaves any pending bible unchanged.
        if (studyBible.productId !in tutorialsShown) {
            this.studyBible = studyBible
            // An empty shown set means this is the first tutorial, so the full version applies.
            showFullTutorial = tutorialsShown.isEmpty()
        }
    }

    fun tutorialShown(context: Context) {
        // Does nothing when no tutorial is pending, so repeated calls leave preferences unchanged.
        val studyBible = this.studyBible
        if (studyBible != null) {
            val tutorialsShown = LibraryPreferences.LIBRARY_STUDY_BIBLE_TUTORIALS_SHOWN.getLongs(context).toMutableSet()
            tutorialsShown.add(studyBible.productId)
            LibraryPreferences.LIBRARY_STUDY_BIBLE_TUTORIALS_SHOWN.setLongs(context, tutorialsShown)

            this.studyBible = null
            showFullTutorial = false
        }
    }
}
