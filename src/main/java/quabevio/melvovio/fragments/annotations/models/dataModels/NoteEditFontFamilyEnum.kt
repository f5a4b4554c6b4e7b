/*
 * Names the fonts offered for note editing and resolves a stored font name back to its entry.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

import java.util.Locale

enum class NoteEditFontFamilyEnum(val fontName: String) {
    CARDO("Cardo"),
    SANS("Sans"),
    SOURCE_SANS_PRO("SourceSansPro"),
    OPEN_DYSLEXIC("OpenDyslexic"),
    MONOSPACE("Monospace"),
    NOTO_SERIF("NotoSerif");

    companion object {
        fun getNoteEditFontFamilyEnumFromFontName(fontName: String): NoteEditFontFamilyEnum {
            // Both sides are lowercased with Locale.ROOT, so "cardo" and "CARDO" both match CARDO
            // on any device locale. Any name that does not match falls back to SOURCE_SANS_PRO.
            return when (fontName.lowercase(Locale.ROOT)) {
                CARDO.fontName.lowercase(Locale.ROOT) -> CARDO
                SANS.fontName.lowercase(Locale.ROOT) -> SANS
                SOURCE_SANS_PRO.fontName.lowercase(Locale.ROOT) -> SOURCE_SANS_PRO
                OPEN_DYSLEXIC.fontName.lowercase(Locale.ROOT) -> OPEN_DYSLEXIC
                MONOSPACE.fontName.lowercase(Locale.ROOT) -> MONOSPACE
                NOTO_SERIF.fontName.lowercase(Locale.ROOT) -> NOTO_SERIF
                else -> SOURCE_SANS_PRO
            }
        }
    }
}
