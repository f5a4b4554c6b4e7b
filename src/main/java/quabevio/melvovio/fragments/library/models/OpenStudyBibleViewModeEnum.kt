/*
 * Three choices for placing Bible text and notes in main or split panes.
 */
package quabevio.melvovio.fragments.library.models

enum class OpenStudyBibleViewModeEnum {
    BIBLE_IN_MAIN_NOTES_IN_SPLIT,
    NOTES_IN_MAIN,
    NOTES_IN_SPLIT
}
