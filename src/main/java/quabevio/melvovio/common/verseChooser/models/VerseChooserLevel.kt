/*
 * Lists the chooser's levels and how to step between them: forward runs Uninitialized, Book,
 * Chapter, Verse, then Title, and each level has a header string.
 */
package quabevio.melvovio.common.verseChooser.models

import quabevio.melvovio.R

enum class VerseChooserLevel {
    Uninitialized,
    Book,
    Chapter,
    Verse,
    Title;

    companion object {
        fun getHeaderStringIDForType(curState: VerseChooserLevel): Int {
            return when (curState) {
                Book -> R.string.browse_choose_book
                Chapter -> R.string.browse_choose_chapter
                Verse -> R.string.browse_choose_verse
                else -> R.string.browse_choose_chapter
            }
        }

        fun getNextState(curState: VerseChooserLevel): VerseChooserLevel {
            return when (curState) {
                Uninitialized -> Book
                Book -> Chapter
                Chapter -> Verse
                else -> Title
            }
        }

        fun getPreviousState(curState: VerseChooserLevel): VerseChooserLevel {
            return when (curState) {
                // Book stays at Book, while Uninitialized and Title drop through to Title.
                Book -> Book
                Chapter -> Book
                Verse -> Chapter
                else -> Title
            }
        }
    }
}
