/*
 * Two layout variants for managing audio, rebuilt from a stored ordinal.
 */
package quabevio.melvovio.fragments.library.models

enum class ManageAudioLayoutVariantEnum {
    OFFLOAD_DATA, DOWNLOAD_DATA;

    companion object {
        fun getLayoutVariantFromOrdinal(ordinal: Int): ManageAudioLayoutVariantEnum {
            // Only 0 gives OFFLOAD_DATA; 1 and any other value give DOWNLOAD_DATA.
            return when (ordinal) {
                0 -> OFFLOAD_DATA
                1 -> DOWNLOAD_DATA
                else -> DOWNLOAD_DATA
            }
        }
    }
}
