/*
 * Implements FeedTextStyle by keeping a single map from decoration type to ranges within text.
 * Each typed range property reads its own key from that map on every access, so replacing or
 * mutating the map changes what later reads return. A type with no entry yields null, not an empty
 * collection. The class and its range and map properties are open, so subclasses can override
 * them.
 */
package quabevio.melvovio.fragments.subscriptions.repo

open class BasicTextStyle(override var text: String,
                          open override var range: IntRange,
                          open override var styleRanges: HashMap<FeedTextDecorationType, Collection<IntRange>>)
    : FeedTextStyle {

    /**
     * For example, a map holding only BOLD to [0..4] gives [0..4] here and null for italicRanges.
     */
    override val boldRanges: Collection<IntRange>?
        get() = styleRanges[FeedTextDecorationType.BOLD]

    override val italicRanges: Collection<IntRange>?
        get() = styleRanges[FeedTextDecorationType.ITALIC]

    override val semiboldRanges: Collection<IntRange>?
        get() = styleRanges[FeedTextDecorationType.SEMIBOLD]

    override val superscriptRanges: Collection<IntRange>?
        get() = styleRanges[FeedTextDecorationType.SUPERSCRIPT]

    override val subscriptRanges: Collection<IntRange>?
        get() = styleRanges[FeedTextDecorationType.SUBSCRIPT]

    override val strikethroughRanges: Collection<IntRange>?
        get() = styleRanges[FeedTextDecorationType.STRIKETHROUGH]

    override val underlineRanges: Collection<IntRange>?
        get() = styleRanges[FeedTextDecorationType.UNDERLINE]


    /**
     * List markers come from the same map as the inline decorations, so one text can carry both
     * kinds of range.
     */
    override val orderedListRanges: Collection<IntRange>?
        get() = styleRanges[FeedTextDecorationType.ORDERED_LIST]

    override val unorderedListRanges: Collection<IntRange>?
        get() = styleRanges[FeedTextDecorationType.UNORDERED_LIST]

    override val checkListRanges: Collection<IntRange>?
        get() {
            return styleRanges[FeedTextDecorationType.CHECK_LIST]
        }
}
