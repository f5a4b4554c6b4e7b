/*
 * Maps product form strings to enum values and classifies the forms. Parsing ignores case, and
 * unknown or null strings give UNKNOWN. Helpers map each form to a document type number or test
 * whether it counts as a book.
 */
package quabevio.melvovio.store.data

enum class ProductFormEnum(override val type: String) : IProductForm {
    AUDIO("audio"),
    BOOK_SET("book_set"),
    E_TEXT("etext"),
    SUBSET("subset"),
    FEATURE("feature"),
    VIDEO("video"),
    SUBSCRIPTION("subscription"),
    UNKNOWN("");

    companion object {
        /**
         * Maps a product form to its numeric document type.
         */
        fun getDocumentTypeForEnum(type: ProductFormEnum): Int {
            // FEATURE, SUBSCRIPTION and UNKNOWN fall to the default 1, the same value as E_TEXT.
            return when (type) {
                E_TEXT -> 1
                VIDEO -> 7
                AUDIO -> 2
                SUBSET, BOOK_SET -> 3
                else -> 1
            }
        }

        fun getEnumFromProductFormString(type: String?): ProductFormEnum {
            // For example, "Audio" lowercases to "audio" and gives AUDIO, while null skips the
            // lowercasing and reaches the else branch.
            return when (type?.lowercase()) {
                "feature" -> FEATURE
                "subset" -> SUBSET
                "audio" -> AUDIO
                "etext" -> E_TEXT
                "video" -> VIDEO
                "subscription" -> SUBSCRIPTION
                "book_set" -> BOOK_SET
                else -> UNKNOWN
            }
        }


        fun isBook(type: ProductFormEnum): Boolean {
            return type == BOOK_SET || type == SUBSET || type == E_TEXT
        }

        fun isBookSet(type: ProductFormEnum): Boolean {
            return type == BOOK_SET || type == SUBSET
        }
    }
}
