package quabevio.melvovio.fragments.subscriptions.repo

/**
 * A utility class for calculating the ranges of each style within given FeedTextContent.
 * The class initialization will loop over textDecorations and initializes a list of all style ranges.
 * Use the getAllStyleData method to get the style data
 */
class StyleRanges(content: FeedTextContent, useAltText: Boolean = false) {
    private var text: String = if (useAltText) {
        content.altText
    } else {
        content.text
    }

    // These are in pairs of start -> end index
    private var boldRanges = mutableListOf<IntRange>()
    private var italicRanges = mutableListOf<IntRange>()
    private var semiboldRanges = mutableListOf<IntRange>()
    private var underlineRanges = mutableListOf<IntRange>()
    private var strikethroughRanges = mutableListOf<IntRange>()
    private var subscriptRanges = mutableListOf<IntRange>()
    private var superscriptRanges = mutableListOf<IntRange>()
    private var unorderedListRanges = mutableListOf<IntRange>()
    private var orderedListRanges = mutableListOf<IntRange>()
    private var checkListRanges = mutableListOf<IntRange>()
    private var wavyUnderlineRanges = mutableListOf<IntRange>()
    private val styles = mutableListOf<FeedTextStyle>()
    private val stylesCustomComparator = Comparator<FeedTextStyle> { lhs, rhs ->
        // less than
        if (lhs.range.last < rhs.range.first) {
            return@Comparator -1
        }
        // greater than
        if (lhs.range.first > rhs.range.last) {
            return@Comparator 1
        }

        // intersects
        // This comparator should NEVER get called in a context where lhs and rhs intersect, but I am returning
        // some value for completeness sake
        return@Comparator 0
    }

    // Any range where the two StyleRanges intersect is invalid (e.g. 1-8 to 5-10)

    /**
     * Initialize all style ranges
     */
    init {
        content.textDecorations.forEach {
            addStyleRange(it)
        }
        // The order matters here. All decorations must be collected before the single base style
        // is built, and slicing works on that base style.
        initializeStyleArray()
        sliceWavyUnderlines()
    }

    /**
     * Adds the range covered by the decoration to the list of its style type
     */
    private fun addStyleRange(textStyle: FeedTextDecoration) {
        when (textStyle.type) {
            FeedTextDecorationType.BOLD -> {
                val start = textStyle.start
                // Decoration lengths are converted to inclusive ranges, so start 3 with length 4
                // gives 3..6. A length of 0 gives an empty range such as 3..2.
                val end = textStyle.start + textStyle.length - 1
                boldRanges.add(start..end)
            }
            FeedTextDecorationType.ITALIC -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                italicRanges.add(start..end)
            }
            FeedTextDecorationType.SEMIBOLD -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                semiboldRanges.add(start..end)
            }
            FeedTextDecorationType.UNDERLINE -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                underlineRanges.add(start..end)
            }
            FeedTextDecorationType.STRIKETHROUGH -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                strikethroughRanges.add(start..end)
            }
            FeedTextDecorationType.SUBSCRIPT -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                subscriptRanges.add(start..end)
            }
            FeedTextDecorationType.SUPERSCRIPT -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                superscriptRanges.add(start..end)
            }
            FeedTextDecorationType.UNORDERED_LIST -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                unorderedListRanges.add(start..end)
            }
            FeedTextDecorationType.ORDERED_LIST -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                orderedListRanges.add(start..end)
            }
            FeedTextDecorationType.CHECK_LIST -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                checkListRanges.add(start..end)
            }
            FeedTextDecorationType.WAVY_UNDERLINE -> {
                val start = textStyle.start
                val end = textStyle.start + textStyle.length - 1
                wavyUnderlineRanges.add(start..end)
            }
            else -> return
        }
    }

    private fun findRangesForInterval(
        allStyleRanges: Collection<IntRange>,
        wavyRange: Iterable<Int>
    ): Collection<IntRange> {
        val allRanges = mutableListOf<IntRange>()
        allStyleRanges.forEach { styleRange ->
            // Each style range is added at most once
            if (wavyRange.any { styleRange.contains(it) }) {
                allRanges.add(styleRange)
            }
        }

        return allRanges
    }

    /**
     * This function re-creates style ranges that were sliced by a WavyUnderlineStyle to correct and shift their
     * style range content ranges to accommodate for its new positioning inside a WavyUnderlineStyle object's
     * style ranges.
     */
    private fun formatNewWavyRanges(
        suggestedRanges: Collection<IntRange>,
        wavyRange: IntRange
    ): Collection<IntRange> {
        val correctedRanges = mutableListOf<IntRange>()

        val startingIndex = wavyRange.first
        suggestedRanges.forEach {
            // Repositioning ranges
            if (wavyRange.contains(it.first) && wavyRange.contains(it.last)) {
                // Range sits entirely inside wavy range
                val relativeStart = it.first - startingIndex
                val relativeEnd = it.last - startingIndex
                val correctedRange = relativeStart..relativeEnd

                correctedRanges.add(correctedRange)
            } else if (wavyRange.contains(it.first) && !wavyRange.contains(it.last)) {
                // Wavy range not the full length of the text range
                val relativeStart = it.first - startingIndex
                // When a range starts inside the wavy range but runs past it, it is clipped to the
                // last relative index. With wavy 5..9 and bold 7..12, the result is 2..4.
                val relativeEnd = wavyRange.last - wavyRange.first // Cut off at range length
                val correctedRange = relativeStart..relativeEnd

                correctedRanges.add(correctedRange)
            } else if (!wavyRange.contains(it.first) && wavyRange.contains(it.last)) {
                // Wavy range starting after the start of the text range
                val relativeEnd = it.last - startingIndex
                // With wavy 5..9 and bold 2..6, the bold range begins before the wavy range and
                // becomes 0..1.
                val correctedRange = 0..relativeEnd

                correctedRanges.add(correctedRange)
            } else {
                // Wavy range entirely within text range
                // Meaning the entire wavy range shares its content with that text range, like with bold
                // Therefore the start is 0 and end is the end of the wavy range
                val relativeEnd = wavyRange.last - wavyRange.first
                val correctedRange = 0..relativeEnd

                correctedRanges.add(correctedRange)
            }
        }

        return correctedRanges
    }

    /**
     * This function retrieves all style ranges to the subset specified in the wavyRange. This information
     * is cached so that it can be added onto the wavy underline's style ranges list.
     */
    private fun getAllRangesWithinRange(wavyRange: IntRange): HashMap<FeedTextDecorationType, Collection<IntRange>> {
        val allRangesWithinInterval = HashMap<FeedTextDecorationType, Collection<IntRange>>()

        val boldRangesWithinInterval = findRangesForInterval(boldRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.BOLD] = boldRangesWithinInterval

        val italicRangesWithinInterval = findRangesForInterval(italicRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.ITALIC] = italicRangesWithinInterval

        val semiboldRangesWithinInterval = findRangesForInterval(semiboldRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.SEMIBOLD] = semiboldRangesWithinInterval

        val underlineRangesWithinInterval = findRangesForInterval(underlineRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.UNDERLINE] = underlineRangesWithinInterval

        val strikethroughRangesWithinInterval = findRangesForInterval(strikethroughRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.STRIKETHROUGH] = strikethroughRangesWithinInterval

        val subscriptRangesWithinInterval = findRangesForInterval(subscriptRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.SUBSCRIPT] = subscriptRangesWithinInterval

        val superscriptRangesWithinInterval = findRangesForInterval(superscriptRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.SUPERSCRIPT] = superscriptRangesWithinInterval

        val unorderedListRangesWithinInterval = findRangesForInterval(unorderedListRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.UNORDERED_LIST] = unorderedListRangesWithinInterval

        val orderedListRangesWithinInterval = findRangesForInterval(orderedListRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.ORDERED_LIST] = orderedListRangesWithinInterval

        val checkListRangesWithinInterval = findRangesForInterval(checkListRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.CHECK_LIST] = checkListRangesWithinInterval

        val wavyUnderlineRangesWithinInterval = findRangesForInterval(wavyUnderlineRanges, wavyRange)
        allRangesWithinInterval[FeedTextDecorationType.WAVY_UNDERLINE] = wavyUnderlineRangesWithinInterval

        return allRangesWithinInterval
    }

    /**
     * A wrapper function for formatNewWavyRanges, applied to the ranges of every style type.
     */
    private fun getNewWavyRanges(wavyRange: IntRange,
                                 rangesWithinInterval: HashMap<FeedTextDecorationType, Collection<IntRange>>
    ): HashMap<FeedTextDecorationType, Collection<IntRange>> {
        val allNewRangesPerInterval = HashMap<FeedTextDecorationType, Collection<IntRange>>()
        rangesWithinInterval.entries.forEach {
            // Getting the new range and adding it to the ongoing new ranges hash
            val newRange = formatNewWavyRanges(it.value, wavyRange)
            allNewRangesPerInterval[it.key] = newRange
        }

        return allNewRangesPerInterval
    }

    /**
     * Function to initialize the style array
     */
    private fun initializeStyleArray() {
        // Making a mapping of all the style type to their corresponding ranges in a hash map
        val decorationsMapping = HashMap<FeedTextDecorationType, Collection<IntRange>>()
        decorationsMapping[FeedTextDecorationType.BOLD] = boldRanges
        decorationsMapping[FeedTextDecorationType.ITALIC] = italicRanges
        decorationsMapping[FeedTextDecorationType.SEMIBOLD] = semiboldRanges
        decorationsMapping[FeedTextDecorationType.UNDERLINE] = underlineRanges
        decorationsMapping[FeedTextDecorationType.STRIKETHROUGH] = strikethroughRanges
        decorationsMapping[FeedTextDecorationType.SUBSCRIPT] = subscriptRanges
        decorationsMapping[FeedTextDecorationType.SUPERSCRIPT] = superscriptRanges
        decorationsMapping[FeedTextDecorationType.UNORDERED_LIST] = unorderedListRanges
        decorationsMapping[FeedTextDecorationType.ORDERED_LIST] = orderedListRanges
        decorationsMapping[FeedTextDecorationType.CHECK_LIST] = checkListRanges
        // The same mutable lists are put in the map rather than copies. Later removals from
        // wavyUnderlineRanges during slicing are therefore visible through this mapping.
        decorationsMapping[FeedTextDecorationType.WAVY_UNDERLINE] = wavyUnderlineRanges

        styles.add(
            BasicTextStyle(
                text,
                0..(text.length - 1),
                decorationsMapping
            )
        )
    }

    /**
     * This function slices up the existing styles around each wavy underline range, starting from the last one
     */
    private fun sliceWavyUnderlines() {
        while (wavyUnderlineRanges.isNotEmpty()) {
            // Wavy ranges are taken from the end of the list. Each one splits whichever style
            // currently spans it, so a wavy range that falls inside one already cut out is not
            // matched by any style and is dropped.
            val wavyRange = wavyUnderlineRanges.removeAt(wavyUnderlineRanges.lastIndex)
            // Throw this in a new wavy underline style
            // SECOND, look for all ranges inside this one range
            val rangesWithinInterval = getAllRangesWithinRange(wavyRange)

            // THIRD, format ranges to relative indexes
            val newRanges = getNewWavyRanges(wavyRange, rangesWithinInterval)

            // substring(IntRange) treats the range as inclusive and throws if the wavy range runs
            // past the end of the text.
            val subText = text.substring(wavyRange)

            // FOURTH, create new style object and send it to updateStyleArray
            val wavyUnderlineStyle = WavyUnderlineStyle(subText, wavyRange, newRanges)
            updateStyleArrayWithWavyStyle(wavyRange, wavyUnderlineStyle)
        }
    }

    /**
     * Every style whose range holds both ends of the wavy range is replaced by up to three pieces:
     * the text before it, the wavy style, and the text after it. For example, a basic style 0..20
     * with wavy range 5..9 becomes 0..4, 5..9 and 10..20.
     */
    private fun updateStyleArrayWithWavyStyle(newRange: IntRange, newStyle: WavyUnderlineStyle) {
        var styleToBeRemoved: FeedTextStyle? = null

        val stylesToBeAdded = mutableListOf<FeedTextStyle>()
        styles.forEach {

            // Remove the existing style
            if (it.range.contains(newRange.first) && it.range.contains(newRange.last)) {
                // All four branches assume the wavy range lies within this style's range, which
                // the outer check guarantees. The text outside the wavy range is rebuilt from the
                // full text, and it keeps this style's original ranges, which are still absolute
                // positions.
                if (newRange.first != it.range.first && newRange.last != it.range.last) {
                    // wavy underline sits entirely inside text style
                    val firstStartIndex = it.range.first
                    val firstEndIndex = newRange.first - 1
                    val firstRange = firstStartIndex..firstEndIndex
                    val firstText = text.substring(firstRange)

                    val secondStartIndex = newRange.last + 1
                    val secondEndIndex = it.range.last
                    val secondRange = secondStartIndex..secondEndIndex
                    val secondText = text.substring(secondRange)

                    // Creating the left and right style
                    val firstStyle = BasicTextStyle(firstText, firstRange, it.styleRanges)
                    val secondStyle = BasicTextStyle(secondText, secondRange, it.styleRanges)

                    // The order here is important
                    stylesToBeAdded.add(firstStyle)
                    stylesToBeAdded.add(newStyle)
                    stylesToBeAdded.add(secondStyle)

                } else if (newRange.first != it.range.first && newRange.last == it.range.last) {
                    // wavy underline right ends inside the text style
                    val firstStartIndex = it.range.first
                    val firstEndIndex = newRange.first - 1
                    val firstRange = firstStartIndex..firstEndIndex
                    val firstText = text.substring(firstRange)

                    // Creating the left style
                    val firstStyle = BasicTextStyle(firstText, firstRange, it.styleRanges)

                    // The order here is important
                    stylesToBeAdded.add(firstStyle)
                    stylesToBeAdded.add(newStyle)

                } else if (newRange.first == it.range.first && newRange.last != it.range.last) {
                    // wavy underline left begins at the text style
                    val secondStartIndex = newRange.last + 1
                    val secondEndIndex = it.range.last
                    val secondRange = secondStartIndex..secondEndIndex
                    val secondText = text.substring(secondRange)

                    // Creating the right style
                    val secondStyle = BasicTextStyle(secondText, secondRange, it.styleRanges)

                    // The order here is important
                    stylesToBeAdded.add(newStyle)
                    stylesToBeAdded.add(secondStyle)

                } else if (newRange.first == it.range.first && newRange.last == it.range.last) {
                    // Wavy underline completely replaces this style
                    stylesToBeAdded.add(newStyle)

                }
                // We cannot have the case where the beginning of the wavy range slices into the beginning of the text range
                // We also cannot have the case where the end of the wavy range slices into the end of the text range

                styleToBeRemoved = it
            }
        }

        // At most one style is removed on each call. If several styles contained the wavy range,
        // only the last one matched is removed, while pieces for every match are added.
        styleToBeRemoved?.let {
            styles.remove(it)
        }
        styles.addAll(stylesToBeAdded)
    }

    /**
     * Returns the data for all styles, sorted by position
     *
     */
    fun getAllStyleData(): Collection<FeedTextStyle> {
        return styles.sortedWith(stylesCustomComparator)
    }
}
