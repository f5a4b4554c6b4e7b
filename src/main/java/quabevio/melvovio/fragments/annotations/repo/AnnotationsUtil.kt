/*
 * Stateless helpers for the annotation screens. One searches the annotation manager for a bookmark
 * that starts at a given word location. Two build display titles for text-based or verse-based
 * annotations. The rest map numeric annotation type codes, or AnnotationTypeEnum values with a
 * count, to string resource ids. The object holds no fields, so the helpers can be called in any
 * order.
 */
package quabevio.melvovio.fragments.annotations.repo

import quabevio.melvovio.R
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.dataModels.Category2
import core.otBook.location.otEPubWordLocation
import core.otBook.location.otVerseLocation
import unnamed.Annotation
import unnamed.AnnotationLocation
import unnamed.AnnotationManager
import unnamed.LibraryProduct
import unnamed.OtString

object AnnotationsUtil {

    fun findExistingBookmark(
        startLocation: otEPubWordLocation?,
    ): Annotation? {
        // With no location there is nothing to match, so null is returned before the manager is
        // queried.
        if (startLocation == null) {
            return null
        }

        // 256 is the bookmark annotation type
        val results = AnnotationManager.getInstance().findAnnotationsForLocations(
            256L,
            startLocation,
            null
        )

        // Returns the first result that has any location whose word_index_begin equals the start
        // offset. A bookmark found for the location but starting at another word, say index 12
        // when the offset is 15, is skipped.
        var i = 0L
        while (i < results.items.size) {
            // The cast throws if the manager returns an item that is not an Annotation.
            val match = results.getItem(i) as Annotation
            val locations = match.queryLocations(true, false)
            if ((locations != null) && (locations.items.size > 0)) {
                for (j in 0 until locations.items.size) {
                    val loc = locations.getItem(j.toLong()) as AnnotationLocation
                    if (loc.getInt64AtColumnNamed("word_index_begin") == startLocation.offset) {
                        // We have a match.
                        return match
                    }
                }
            }

            ++i
        }

        return null
    }

    /**
     * Creates a title for an annotation based on the selected text, truncating if too long
     */
    fun getAnnotationTitleForTextSelection(
        doc: LibraryProduct,
        selectedText: OtString?,
        addBookAbbreviation: Boolean
    ): String {
        val sb = StringBuilder()
        // A null selection yields an empty title, and the book abbreviation is not added.
        if (selectedText != null) {
            // Quick crude version, should be based on character count not string
            // length.
            val text = selectedText.value
            val textLength = text.length

            // A text longer than 29 UTF-16 units keeps its first 29 plus an ellipsis, so a
            // 40-character selection becomes 30 characters. A text of exactly 29 is kept whole.
            if (textLength > 29) {
                sb.append(text, 0, 29)
                sb.append('\u2026')
            } else {
                sb.append(text)
            }

            // Add the book abbreviation in parentheses
            if (addBookAbbreviation) {
                sb.append(" (")
                sb.append(doc.getAbbreviatedTitle())
                sb.append(')')
            }
        }

        return sb.toString()
    }

    /**
     * Creates a title for an annotation that references a range of verses. If the
     * start verse and the end verse are the same, then the chapter and verse
     * numbers will be displayed. Otherwise, the two verses will be separated with a
     * long dash
     */
    fun getAnnotationTitleForVerseBased(
        doc: LibraryProduct,
        startVerseLocation: otVerseLocation,
        endVerseLocation: otVerseLocation,
        addBookAbbreviation: Boolean,
    ): String {
        val sb = StringBuilder()
        // When the start and end verses differ, both are rendered with toDisplayString(false) and
        // joined by an em dash with a space on each side. A single verse uses
        // toDisplayString(true) instead.
        if (!startVerseLocation.IsEqual(endVerseLocation)) {
            sb.append(
                String.format(
                    "%s \u2014 %s",
                    startVerseLocation.toDisplayString(false).value,
                    endVerseLocation.toDisplayString(false).value
                )
            )
        } else {
            sb.append(startVerseLocation.toDisplayString(true).value)
        }

        // The abbreviation suffix is added whether the title covers one verse or several.
        if (addBookAbbreviation) {
            sb.append(" (")
            sb.append(doc.getAbbreviatedTitle())
            sb.append(')')
        }

        return sb.toString()
    }
    fun getDeleteAnnotationTypeStringResource(annotationType:Int): Int? {
        // Codes not listed here return null, so callers must handle a missing resource.
        return when (annotationType) {
            1 -> {
                R.string.annotations_note
            }
            16 -> {
                R.string.highlight
            }
            256 -> {
                R.string.ann_type_name_bookmark
            }
            4096 -> {
                R.string.ann_type_name_book_ribbon
            }
            else -> {
                null
            }
        }
    }

    fun getEditAnnotationTypeStringResource(annotationType:Int): Int {
        // Unlisted codes fall back to the generic edit string, including 4096, which the delete
        // mapping does handle.
        return when (annotationType) {
            1 -> {
                R.string.edit_note
            }
            16 -> {
                R.string.edit_highlight
            }
            256 -> {
                R.string.edit_saved_passage
            }
            else -> {
                R.string.edit
            }
        }
    }

    fun getHeaderAnnotationTypeStringResource(annotationTypeEnum: AnnotationTypeEnum): Int {
        // Any enum value other than the three named ones gets the generic other-annotations
        // header.
        return when (annotationTypeEnum) {
            AnnotationTypeEnum.BOOKMARKS -> {
                R.string.ann_type_name_bookmarks
            }
            AnnotationTypeEnum.NOTES -> {
                R.string.annotations_notes
            }
            AnnotationTypeEnum.HIGHLIGHTS -> {
                R.string.highlights
            }
            else -> {
                R.string.annotation_other
            }
        }
    }

    fun getSecondLineAnnotationTypeStringResource(
        annotationTypeEnum: AnnotationTypeEnum, category: Category2
    ): Int {
        // The singular resource is chosen only when the count is exactly 1, so a count of 0 or 5
        // picks the plural. Types other than notes, highlights and bookmarks fall to
        // annotation_other or annotation_one.
        return if ((annotationTypeEnum == AnnotationTypeEnum.NOTES) && (category.annotationCount != 1)) {
            R.string.annotations_notes
        } else if ((annotationTypeEnum == AnnotationTypeEnum.NOTES) && (category.annotationCount == 1)) {
            R.string.annotations_note
        } else if ((annotationTypeEnum == AnnotationTypeEnum.HIGHLIGHTS) && (category.annotationCount != 1)) {
            R.string.highlights
        } else if ((annotationTypeEnum == AnnotationTypeEnum.HIGHLIGHTS) && (category.annotationCount == 1)) {
            R.string.highlight
        } else if ((annotationTypeEnum == AnnotationTypeEnum.BOOKMARKS) && (category.annotationCount != 1)) {
            R.string.ann_type_name_bookmarks
        } else if ((annotationTypeEnum == AnnotationTypeEnum.BOOKMARKS) && (category.annotationCount == 1)) {
            R.string.ann_type_name_bookmark
        } else if (category.annotationCount != 1) {
            R.string.annotation_other
        } else {
            R.string.annotation_one
        }
    }

}
