package quabevio.melvovio.fragments.copy.stateModels

/**
 * UI state for copying or sharing verses; the callbacks carry user actions back, and
 * decreaseVerseRangeEnabled says whether shrinking the range is offered.
 */
data class CopyVerseStateModel(
    val isSharingVerse: Boolean,
    /**
     * A string of ranges describing the verses to be copied. Ex: "Luke 17:20-22"
     */
    val verseRange: String,
    val verseContent: String,
    val includeVerseNumbers: Boolean,
    val includeTranslation: Boolean,
    val decreaseVerseRangeEnabled: Boolean,
    val onToggleVerseNumbersIncluded: (Boolean) -> Unit,
    val onToggleTranslationIncluded: (Boolean) -> Unit,
    val onIncreaseVerseRange: () -> Unit,
    val onDecreaseVerseRange: () -> Unit,
    val onCopyOrShare: () -> Unit,
)
