/*
 * Holds the two strings for a note icon: iconDrawableString and corePngString.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

data class NoteIcon(val iconDrawableString: String, val corePngString: String)
