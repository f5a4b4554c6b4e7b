/*
 * Route strings for the study Bible tutorial screens.
 */
package quabevio.melvovio.views.tutorials.studyBible.navigation

sealed class StudyBibleTutorialRoutes(val route: String) {
    data object Tutorial: StudyBibleTutorialRoutes("study_bible_tutorial")
    data object WelcomePopup: StudyBibleTutorialRoutes("study_bible_tutorial_welcome_popup") {
        const val productId = "productId"
        /**
         * Appends the id as a path segment, so 42 gives "study_bible_tutorial_welcome_popup/42".
         */
        fun withArgs(productId: Long): String {
            return "${route}/${productId}"
        }
    }
}
