/*
 * Describes a piece of styled text: the text itself, its overall range, nullable range lists for
 * each style, and a mutable map from decoration type to ranges.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import kotlin.ranges.IntRange

interface FeedTextStyle {
    var range: IntRange
    val boldRanges: Collection<IntRange>?
    val italicRanges: Collection<IntRange>?
    val underlineRanges: Collection<IntRange>?
    val strikethroughRanges: Collection<IntRange>?
    val superscriptRanges: Collection<IntRange>?
    val subscriptRanges: Collection<IntRange>?
    val semiboldRanges: Collection<IntRange>?
    val unorderedListRanges: Collection<IntRange>?
    val orderedListRanges: Collection<IntRange>?
    val checkListRanges: Collection<IntRange>?
    var text: String
    /**
     * Mutable map keyed by decoration type, kept alongside the per-style properties above.
     */
    var styleRanges : HashMap<FeedTextDecorationType, Collection<IntRange>>
}
