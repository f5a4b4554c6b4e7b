/*
 * Lists the first-run tutorials, each with its fixed step count.
 */
package quabevio.melvovio.views.tutorials.data

enum class FirstRunTutorialEnum(val totalSteps: Int) {
    BaseTutorial(3),
    ReadingTheBibleTutorial(4),
    StudyingTheBibleTutorial(5),
}
