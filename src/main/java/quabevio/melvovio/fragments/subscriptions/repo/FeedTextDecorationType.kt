/*
 * Lists the decoration kinds; FeedTextDecoration rejects any entry whose type is UNKNOWN.
 */
package quabevio.melvovio.fragments.subscriptions.repo

enum class FeedTextDecorationType{
    BOLD,
    ITALIC,
    SEMIBOLD,
    UNDERLINE,
    STRIKETHROUGH,
    WAVY_UNDERLINE,
    SUBSCRIPT,
    SUPERSCRIPT,
    UNORDERED_LIST,
    ORDERED_LIST,
    CHECK_LIST,
    UNKNOWN;
}
