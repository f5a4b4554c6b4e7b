/*
 * Builds the catalog of note icons from icon and color name parts, stores a chosen icon's PNG name
 * on an annotation, and maps stored names or annotation type ids to drawable resource ids.
 * getAllNoteIcons produces the names that changeIcon writes to the annotation's "icon" column. The
 * lookup methods read names back through getIconName or resolve them through the app resources,
 * falling back to annotation_default_note_icon.
 */
package quabevio.melvovio.fragments.annotations.repo

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import quabevio.melvovio.R
import quabevio.melvovio.fragments.annotations.models.dataModels.NoteIcon
import quabevio.melvovio.util.ImageUtils
import java.util.Locale
import unnamed.Annotation
import unnamed.OtString

const val DEFAULT_NOTE_ICON_CORE_PNG_NAME = "Annotation_Inline_Default_Note_Icon.png"
const val ICON_FILENAME_TEMPLATE = "Annotation_Inline%s%s_Note_Icon.png"
const val ICON_DRAWABLE_TEMPLATE = "annotation%s%s_note_icon"

object NoteIconsRepo {

    /**
     * The empty first entry yields the uncolored variant, so each icon gets 7 versions.
     */
    private val colors = arrayOf("", "_blue", "_gold", "_green", "_pink", "_red", "_silver")
    private val icons = arrayOf(
        "_Default",
        "_Checkmark",
        "_Conversation",
        "_Favorite",
        "_Idea",
        "_Info",
        "_Notepad",
        "_Pointer",
        "_Pulpit",
        "_pushpin",
        "_Question",
        "_Speech",
        "_Star"
    )

    /**
     * A null annotation leaves everything untouched. Otherwise the name is written to the "icon"
     * column and Save persists it, with "Pushpin" lowercased to match the "_pushpin" spelling in
     * the icons array.
     */
    fun changeIcon(otAnnotation: Annotation?, newIcon: NoteIcon) {
        var corePngName = newIcon.corePngString
        otAnnotation?.apply {
            if (corePngName.contains("Pushpin")) {
                corePngName = corePngName.replace("Pushpin", "pushpin")
            }
            putStringAtColumnNamed("icon", OtString(corePngName))
            Save()
            Log.d("anno_debug", "saving new icon: ${corePngName}  // retrieved: ${getIconName(0).value}")
        }
    }

    /**
     * Returns one row per icon, giving 13 rows of 7 colors each. For "_Info" and "_blue", the
     * drawable name is annotation_info_blue_note_icon and the file name is
     * Annotation_Inline_Info_blue_Note_Icon.png. "_Default" with "" gives the
     * DEFAULT_NOTE_ICON_CORE_PNG_NAME value.
     */
    fun getAllNoteIcons(): List<List<NoteIcon>> {
        val result: MutableList<MutableList<NoteIcon>> = mutableListOf()
        icons.forEach { icon ->
            val iconList = mutableListOf<NoteIcon>()
            colors.forEach { color ->
                iconList.add(
                    NoteIcon(
                        String.format(ICON_DRAWABLE_TEMPLATE, icon.lowercase(Locale.getDefault()), color),
                        String.format(ICON_FILENAME_TEMPLATE, icon, color)
                    )
                )
            }
            result.add(iconList)
        }
        return result
    }

    fun getCurrentIconDrawableName(otAnnotation: Annotation?): String {
        // Falls back to the default PNG file name when the annotation or the returned name is
        // null.
        return otAnnotation?.getIconName(2)?.value ?: DEFAULT_NOTE_ICON_CORE_PNG_NAME
    }

    fun getIconDrawableFromOtAnnotation(otAnnotation: Annotation?): Int {
        return otAnnotation?.let {
            ImageUtils.getResourceForAnnotation(
                it.getAnnotationType().toLong(),
                it.getIconName(1).value
            )
        } ?: R.drawable.annotation_default_note_icon
    }

    @SuppressLint("DiscouragedApi")
    fun getIconResFromIconDrawableString(iconStr: String?, annotationTypeId: Int, context: Context): Int {
        Log.d("anno_debug", "iconstr: $iconStr")
        when {

            // note icons are looked up by their drawable name
            (iconStr != null && annotationTypeId == 1) -> context.resources.getIdentifier(
                iconStr,
                "drawable",
                context.packageName
            ).let {
                if (it != 0) {
                    return it
                } else {
                    return R.drawable.annotation_default_note_icon
                }
            }

            (annotationTypeId == 4096) -> {
                return R.drawable.book_ribbons_icon
            }
            (annotationTypeId == 16) -> {
                return R.drawable.my_highlights
            }
            (annotationTypeId == 256) -> {
                return R.drawable.my_bookmarks_icon
            }
            else -> return R.drawable.annotation_default_note_icon
        }
    }
}
