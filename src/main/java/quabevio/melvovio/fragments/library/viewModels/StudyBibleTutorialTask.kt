/*
 * Suspending task that builds a new StudyBibleTutorialRepo on each run and passes it the study
 * bible's productId to decide whether to show the tutorial.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.views.tutorials.studyBible.repo.StudyBibleTutorialRepo

/**
 * Show the SB tutorial if needed.
 */
internal class StudyBibleTutorialTask(
    val studyBible: StudyBible
) {
    suspend fun run() {
        StudyBibleTutorialRepo().showStudyBibleTutorialIfNeeded(
            studyBible.productId
        );
    }
}
