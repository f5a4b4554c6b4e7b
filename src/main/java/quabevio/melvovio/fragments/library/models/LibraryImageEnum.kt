/*
 * Fixed thumbnail sizes and download-ring arc sizes for each place a library image is drawn: list
 * rows, phone and tablet grids, recommendations, storage management, subscription volume slots and
 * a header arrow. Each constant overrides the four size properties of ILibraryImage with its own
 * numbers, so callers read sizes from whichever constant they hold. The companion chooses a list
 * constant from a document's type and reports whether a constant is one of the audio or video
 * shapes.
 */
package quabevio.melvovio.fragments.library.models

import androidx.compose.ui.unit.dp

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

enum class LibraryImageEnum: ILibraryImage {
    /**
     * Portrait shape, 68 by 84; getListType falls back to this for every document type other than
     * 2 and 7.
     */
    LIST_ITEM {
        override val width = 68f
        override val height = 84f
        // In every constant with a ring, the outer arc is slightly larger than the inner arc, here
        // 36 against 34.
        override val downloadArcSize = 34f
        override val downloadOuterArcSize = 36f
    },
    /**
     * Audio, video and subscription list images are square at 68, with a smaller ring (30 and 32)
     * than the taller general item.
     */
    LIST_AUDIO {
        override val width: Float = 68f
        override val height: Float = 68f
        override val downloadArcSize = 30f
        override val downloadOuterArcSize = 32f
    },
    LIST_VIDEO {
                override val width: Float = 68f
                override val height: Float = 68f
                override val downloadArcSize = 30f
                override val downloadOuterArcSize = 32f
    },
    LIST_SUBSCRIPTION {
        override val width: Float = 68f
        override val height: Float = 68f
        override val downloadArcSize = 30f
        override val downloadOuterArcSize = 32f
    },
    /**
     * The phone grid follows the same pattern as the list: a portrait 94 by 130 general item and
     * squares at 84 for the other kinds.
     */
    PHONE_GRID_ITEM {
        override val width: Float = 94f
        override val height: Float = 130f
        override val downloadArcSize = 65f
        override val downloadOuterArcSize = 70f
    },
    PHONE_GRID_AUDIO {
        override val width: Float = 84f
        override val height: Float = 84f
        override val downloadArcSize = 43f
        override val downloadOuterArcSize = 47f
    },
    PHONE_GRID_SUBSCRIPTION {
        override val width: Float = 84f
        override val height: Float = 84f
        override val downloadArcSize = 43f
        override val downloadOuterArcSize = 47f
    },
    PHONE_GRID_VIDEO {
        override val width: Float = 84f
        override val height: Float = 84f
        override val downloadArcSize = 43f
        override val downloadOuterArcSize = 47f
    },
    /**
     * Tablet grid sizes are larger versions of the phone grid, e.g. 138 by 198 against 94 by 130.
     */
    TABLET_GRID_ITEM {
        override val width: Float = 138f
        override val height: Float = 198f
        override val downloadArcSize = 100f
        override val downloadOuterArcSize = 108f
    },
    TABLET_GRID_AUDIO {
        override val width: Float = 122f
        override val height: Float = 122f
        override val downloadArcSize = 70f
        override val downloadOuterArcSize = 75f
    },
    TABLET_GRID_SUBSCRIPTION {
        override val width: Float = 122f
        override val height: Float = 122f
        override val downloadArcSize = 70f
        override val downloadOuterArcSize = 75f
    },
    TABLET_GRID_VIDEO {
        override val width: Float = 122f
        override val height: Float = 122f
        override val downloadArcSize = 70f
        override val downloadOuterArcSize = 75f
    },
    /**
     * The three recommended constants, the volume slot and the arrow all set both ring sizes to
     * zero.
     */
    RECOMMENDED_ITEM {
        override val width: Float = 94f
        override val height: Float = 130f
        override var downloadArcSize = 0f
        override var downloadOuterArcSize = 0f
    },
    RECOMMENDED_ITEM_AUDIO {
        override val width: Float = 94f
        override val height: Float = 94f
        override var downloadArcSize = 0f
        override var downloadOuterArcSize = 0f
    },
    RECOMMENDED_ITEM_VIDEO {
        override val width: Float = 94f
        override val height: Float = 94f
        override var downloadArcSize: Float = 0f
        override var downloadOuterArcSize: Float = 0f
    },
    /**
     * Counted as an audio or video shape by isImageTypeAudioOrVideo even though it is not a list,
     * grid or recommended constant.
     */
    MANAGE_AUDIO_STORAGE_IMAGE {
        override val width: Float = 108f
        override val height: Float = 108f
        override val downloadArcSize = 70f
        override val downloadOuterArcSize = 75f
    },
    SUBSCRIPTION_VOLUME_SLOT {
        override val width: Float = 40f
        override val height: Float = 60f
        override var downloadArcSize = 0f
        override var downloadOuterArcSize = 0f
    },
    // the expand/collapse arrow of a video collection header; it has no download ring
    DOWN_ARROW {
        override val width: Float = 24f
        override val height: Float = 24f
        override var downloadArcSize = 0f
        override var downloadOuterArcSize = 0f
    };

    companion object {
        // space between library rows and sections
        val LIBRARY_ITEM_SPACING = 5.dp

        /**
         * Only ever returns one of the three list constants, chosen from the document type of the
         * item's otDocument.
         */
        fun getListType(libraryItem: ILibraryItem): LibraryImageEnum {
            return when (libraryItem.otDocument.getDocumentType()) {
                // audio document
                2 -> LIST_AUDIO
                // video document
                7 -> LIST_VIDEO
                else -> LIST_ITEM
            }
        }

        /**
         * True for exactly nine constants; the subscription, general item, volume slot and arrow
         * constants give false even where they are square.
         */
        fun isImageTypeAudioOrVideo(libraryImageEnum: LibraryImageEnum): Boolean = when (libraryImageEnum) {
            LIST_AUDIO, RECOMMENDED_ITEM_AUDIO, PHONE_GRID_AUDIO, TABLET_GRID_AUDIO,
            LIST_VIDEO, RECOMMENDED_ITEM_VIDEO, PHONE_GRID_VIDEO, TABLET_GRID_VIDEO, MANAGE_AUDIO_STORAGE_IMAGE -> true
            else -> false
        }
    }
}
