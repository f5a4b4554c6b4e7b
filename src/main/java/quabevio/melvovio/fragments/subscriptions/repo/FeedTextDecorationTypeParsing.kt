/*
 * Maps a decoration name from the feed JSON to its FeedTextDecorationType by exact, case-sensitive
 * string match, and the JvmName makes Java callers see these functions under the class name
 * ServerMarketingFeedKt.
 */
@file:JvmName("ServerMarketingFeedKt")

package quabevio.melvovio.fragments.subscriptions.repo

fun createFlavorTextDecorationType(type: String): FeedTextDecorationType {
    return when (type) {
        "bold" -> FeedTextDecorationType.BOLD
        "underline" -> FeedTextDecorationType.UNDERLINE
        "checkList" -> FeedTextDecorationType.CHECK_LIST
        "italic" -> FeedTextDecorationType.ITALIC
        "semibold" -> FeedTextDecorationType.SEMIBOLD
        "wavy_underline" -> FeedTextDecorationType.WAVY_UNDERLINE
        "strikethrough" -> FeedTextDecorationType.STRIKETHROUGH
        "superscript" -> FeedTextDecorationType.SUPERSCRIPT
        "subscript" -> FeedTextDecorationType.SUBSCRIPT
        "orderedList" -> FeedTextDecorationType.ORDERED_LIST
        "unorderedList" -> FeedTextDecorationType.UNORDERED_LIST
        else -> {
            // Any name not listed above, including a different casing such as "Bold", falls back
            // to UNKNOWN instead of throwing.
            FeedTextDecorationType.UNKNOWN
        }
    }
}
