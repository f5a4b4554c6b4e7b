/*
 * Holds one immutable set of theme values that UI code reads in place of fixed colors. Most
 * properties are Compose Color values; a few group related colors into nested holder types, one is
 * a List of colors for a gradient, and the last is a Dp corner size, so the set carries one
 * dimension next to its colors. Nothing is mutated here: a theme is built by passing every
 * property to the constructor, and a variant is made by copying an existing instance. Which
 * instance is active is decided wherever one is constructed, not in this class.
 */
package quabevio.melvovio.themes.colorData

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.graphics.Color

/**
 * Every property is a constructor val with no default, so each caller must supply all of them, and
 * adding a property forces every existing construction site to pass the new argument before it
 * compiles. Since dozens of neighbouring parameters share the Color type, positional calls can
 * swap two colors without any compile error; named arguments keep each value tied to its property.
 * As a data class it gets copy, so copy(otAccentColor = x) returns a new set that differs only in
 * that field and leaves the original unchanged. Its generated equals and hashCode cover every
 * property, including the gradient list element by element and the Dp size, so two sets are equal
 * only when all entries match.
 */
data class QuabeVioColors(
    val otFABSecondaryButtonColor: Color,
    val otForegroundForAccentBg: Color,
    val otAccentColor: Color,
    val otAccentColor66: Color,
    val otSecondaryAccentColor: Color,
    val otDestructiveColor: Color,
    val otDropdownThemeBgColor: Color,
    val otIconSelected: Color,
    val otThemedText: Color,
    val otThemedSubtext: Color,
    val otDrawerDivider: Color,
    val wishListButtonColors: WishListButtonStates,
    val storeNavBarColors: StoreNavBarColors,
    val composeBottomBarColors: ComposeBottomBarColors,
    val displaySettingsColors: DisplaySettingsColors,
    val verseChooserGridShadingColors: VerseChooserGridShadingColors,
    val addNoteIconColor: Color,
    val addCategoryIconColor: Color,
    val otMainForeground: Color,
    val otMainBackground: Color,
    val otSecondaryBackground: Color,
    val otLibraryBackground: Color,
    val otTertiaryForeground: Color,
    val otTertiaryBackground: Color,
    val otStyledBackground: Color,
    val otStyledBackground66: Color,
    val otPopupBackground: Color,
    val otDimBackground: Color,
    val otAppLogoGradientColors: List<Color>,
    val moreVertIconColor: Color,
    val otWhiteOrGrey: Color,
    val otGrayOrWhite: Color,
    val otBlack: Color,
    val otBlackOrWhiteB3: Color,
    val otBlackOrWhite8A: Color,
    val otBlackOrWhiteCC: Color,
    val otBlackOrWhiteDE: Color,
    val otBlackOrWhite99: Color,
    val otBlackOrWhite61: Color,
    val otBlackOrWhite5F: Color,
    val otBlackOrWhite54: Color,
    val otBlackOrWhite4D: Color,
    val otBlackOrWhite42: Color,
    val otBlackOrWhite38: Color,
    val otBlackOrWhite2D: Color,
    val otBlackOrWhite1F: Color,
    val otBlackOrWhite: Color,
    val otWhite: Color,
    val otWhiteOrBlack: Color,
    val otWhiteOrBlackB3: Color,
    val otWhiteOrBlack8A: Color,
    val otWhiteOrBlack50: Color,
    val otTransparent: Color,
    val otTransparentButtonText: Color,

    val otRecommendedCardBgColor: Color,
    val otListViewShortTutorialMessageBgColor: Color,
    val otStorageLabelOtherColor: Color,
    val otDisplaySettingsForeground: Color,
    val otToolbarBackground: Color,

    val otLibraryDownloadCornerBg: Color,
    val otLibraryDownloadCornerIconColor: Color,
    val otLibraryCancelDownloadIconColor: Color,
    val otLibraryManageAudioCornerBg: Color,
    val otLibraryManageAudioCornerIconColor: Color,
    val otLibraryStoreCornerBg: Color,
    val otLibraryStoreCornerIconColor: Color,
    val otLibraryManageBookSetCornerBg: Color,
    val otLibraryManageBookSetCornerIconColor: Color,

    val otStoreSecondaryForegroundColor: Color,
    val otBadgeColor: Color,
    val otDisabledButtonColor: Color,
    val otOutlinedButtonBorderColor: Color,
    val otCancelColor: Color,
    val otAnnotationSortIndicatorColorOn: Color,
    val otAnnotationSortIndicatorColorOff: Color,
    val otAnnotationEditTagButtonTextColor: Color,
    val otGrayedOutColor: Color,
    val otGrayButtonBackground: Color,
    val otRedSecondTextLineColor: Color,

    val otDefaultHighlighterColor: Color,
    val otFormatIconBackgroundColor: Color,
    val otFormatIconColor: Color,
    val otFormatIconDisabledColor: Color,

    val otTutorialToastBackgroundColor: Color,
    val otTutorialToastForegroundColor: Color,
    val otTutorialToastSecondaryForegroundColor: Color,
    val otTutorialBlueColor: Color,
    val otTutorialBlueTransparentColor: Color,
    val otTutorialDimBgColor: Color,
    val otPurchaseEnhancedNotesForegroundColor: Color,

    val otOppositeThemeAccentColor: Color,

    val otBibleProjectColor: Color,
    val otResourceGuideDividerColor:  Color,
    val otResourceGuideCrossReferenceColor: Color,
    val rgSubscriptionMaskColor: Color,
    val rgBadgeColor: Color,
    val rgExpiredBadgeColor: Color,

    val otMainToolbarForeground: Color,

    val otVerseChooserBackground: Color,
    val otVerseChooserForeground: Color,
    val otVerseChooserBackgroundLocked: Color,
    val otVerseChooserLabelBackground: Color,
    val otVerseChooserLabelBackgroundLocked: Color,
    val otVerseChooserLabelForeground: Color,
    val otVerseChooserLabelForegroundLocked: Color,
    val otMainToolbarOpenStudyCenter: Color,
    val otMainToolbarOpenStudyCenterLocked: Color,
    val otPlayBubbleIconColor: Color,
    val otMessagesDetailTextColor: Color,
    val otLoginTextFieldBorderColor: Color,
    val otRelatedSearchColor: Color,

    val otProgressReadingPlan: Color,
    val otProgressEbook: Color,
    val otProgressBg: Color,

    val otWindowLinkBg: Color,
    val otVerseNumberColor: Color,
    val otFootnoteColor: Color,
    val otWordsOfJesusColor: Color,

    val otHyperlinkUnderlineColor: Color,
    val commentaryRoundedCornerSize: Dp
)
