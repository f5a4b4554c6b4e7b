/*
 * Maps each heading style to an analytics name and two level numbers, quillLevel and coreLevel,
 * and converts either level back into a style.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

enum class NoteEditHeaderEnum(val headerNameAnalytics: String, val quillLevel: Int, val coreLevel: Int) {
    BODY("body", 0, 0),
    SUBHEADING("subheading", 3, 1),
    HEADING("heading", 2, 2),
    TITLE("title", 1, 3);

    companion object {
        fun getAllNoteFormatHeaderEnumsAsList(): List<NoteEditHeaderEnum> {
            return listOf(BODY, SUBHEADING, HEADING, TITLE)
        }

        fun getNoteFormatHeaderEnumFromCoreLevel(coreLevel: Int): NoteEditHeaderEnum {
            return when (coreLevel) {
                SUBHEADING.coreLevel -> SUBHEADING
                HEADING.coreLevel -> HEADING
                TITLE.coreLevel -> TITLE
                else -> BODY
            }
        }

        /**
         * The two numberings differ. Quill level 1 resolves to TITLE, while core level 1 resolves
         * to SUBHEADING, so each level must go to its own lookup. Unmatched values, such as 4,
         * give BODY.
         */
        fun getNoteFormatHeaderEnumFromQuillLevel(headerLevel: Int): NoteEditHeaderEnum {
            return when (headerLevel) {
                SUBHEADING.quillLevel -> SUBHEADING
                HEADING.quillLevel -> HEADING
                TITLE.quillLevel -> TITLE
                else -> BODY
            }
        }
    }
}
