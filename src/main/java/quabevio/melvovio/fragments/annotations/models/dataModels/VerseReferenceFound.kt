/*
 * One found verse range: its start and end book, chapter and verse, plus its offsets in the
 * string.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

data class VerseReferenceFound(
    val id: String,
    val startBook: Int,
    val startChapter: Int,
    val startVerse: Int,
    val endBook: Int,
    val endChapter: Int,
    val endVerse: Int,
    val startOffsetInString: Int,
    val endOffsetInString: Int
)
