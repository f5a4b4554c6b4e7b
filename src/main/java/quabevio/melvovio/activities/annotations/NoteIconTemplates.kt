/*
 * Format patterns for icon drawable resource names and for stored icon file names.
 */
@file:JvmName("NoteIconChooserFragmentKt")

package quabevio.melvovio.activities.annotations

const val ICON_DRAWABLE_TEMPLATE = "annotation%s%s_note_icon"
const val ICON_FILENAME_TEMPLATE = "Annotation_Inline%s%s_Note_Icon.png"
