/*
 * Defines four color themes and the conversions between Compose colors, highlight colors and hex
 * strings. classicTheme is built first from MelvoVioCustomColors constants. defaultTheme and
 * darkTheme copy it with overrides, and blackTheme copies darkTheme. Each theme therefore reads
 * the one declared above it while the file initializes, and a Classic value shows through wherever
 * no override replaces it. getColorPalette maps a ReadingModeThemeEnum value to one of these
 * shared objects. Every theme returns the same file-level highlighter palette.
 */
package quabevio.melvovio.themes.colorData

import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import quabevio.melvovio.util.ReadingModeThemeEnum
import java.util.Locale
import kotlin.math.roundToInt
import unnamed.ColorPalette
import unnamed.HighlightColor

/**
 * Helper function to convert a HighlightColor to a Compose Color
 */
fun HighlightColor.toColor(): Color {
    // Passes the four HighlightColor channels to Compose's Color constructor by name. toOTColor
    // fills these channels with rounded 0-255 ints, so this reverses that conversion apart from
    // the rounding. For example, channels 255, 0, 0 and 128 give red at about half alpha.
    return Color(red = this.red, green = this.green, blue = this.blue, alpha = this.alpha)
}

/**
 * The core's palette of highlight colours, one for every theme.
 */
val QuabeVioColors.otHighlighterPalette: ColorPalette
    get() = highlighterPalette

/**
 * Created once when the file's top-level properties initialize and never replaced.
 * otHighlighterPalette ignores its receiver, so classic, default, dark and black all get this
 * single instance, and any state it holds is shared by all of them.
 */
private val highlighterPalette = ColorPalette()


/**
 * Helper function to convert a hex String to a Compose Color,
 * or null if the String can't be parsed
 */
fun String.toColor(): Color? {
    // android.graphics.Color.parseColor throws IllegalArgumentException for a bad hex string and
    // IndexOutOfBoundsException for an empty string. Either exception is turned into null, so callers
    // must handle a missing color. Other exception types are not caught.
    return try {
        // parseColor returns a packed ARGB int, and Compose's Color(Int) reads alpha from its top
        // byte. So "#FF0000" gives opaque red, and "#80FF0000" gives red with alpha 0x80, because
        // the leading pair of an eight-digit string is alpha.
        Color(android.graphics.Color.parseColor(this))
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: IndexOutOfBoundsException) {
        null
    }
}

/**
 * Helper function to format an int as its last two uppercase hex digits, zero-padded
 */
fun Int.to00Hex(): String {
    // Puts two zeros in front so that short hex output has enough digits, then keeps the last two
    // characters. The start index comes from the string before uppercasing, which has the same
    // length. Traces: 10 gives "00a", then "00A", then substring(1) gives "0A". 255 gives "00FF"
    // and keeps "FF", and 0 gives "000" and keeps "00". Only the lowest byte survives, so 0x1AB
    // gives "AB", and -1, whose hex is eight digits, gives "FF".
    return "00"
        .plus(Integer.toHexString(this))
        .uppercase(Locale.getDefault())
        .substring(startIndex = "00".plus(Integer.toHexString(this)).length.minus(2))
}
/**
 * Helper function to turn a Color into a CSS hex String in the format #RRGGBBAA
 */
fun Color.toCSSHex(): String {
    // toArgb converts the color to sRGB and packs it as 0xAARRGGBB in one Int, so alpha sits in
    // the top byte.
    val colorInt = this.toArgb()

    // shr is an arithmetic shift. An alpha above 0x7F makes the Int negative, and the shift copies
    // the sign bit into the upper bits. The and 0xFF mask keeps only the low byte, which gives
    // 0-255 instead of a negative number.
    val alpha = (colorInt shr 24) and 0xFF
    val red = (colorInt shr 16) and 0xFF
    val green = (colorInt shr 8) and 0xFF
    val blue = colorInt and 0xFF

    // Joins the channels in red, green, blue, alpha order, which moves alpha from first to last.
    // Example: toArgb 0x80FF0000 gives "#FF000080". String.toColor reads an eight-digit string
    // with alpha first, so passing it this output does not give back the same color.
    return "#".plus(red.to00Hex()).plus(green.to00Hex()).plus(blue.to00Hex()).plus(alpha.to00Hex())
}

/**
 * Helper function to convert a Compose Color to a HighlightColor with 0-255 channels
 */
fun Color.toOTColor(): HighlightColor {
    // Compose channel floats run from 0 to 1 in the color's own color space, so scaling by 255 and
    // rounding gives ints from 0 to 255. For example, alpha 0.5 gives 127.5, which roundToInt
    // rounds up to 128. Unlike toCSSHex, this does not convert to sRGB first, so a color in
    // another color space can give different numbers from the two functions.
    val red = this.red.toDouble() * 255
    val green = this.green.toDouble() * 255
    val blue = this.blue.toDouble() * 255
    val alpha = this.alpha.toDouble() * 255
    // The object is constructed with 0, and then red, green, blue and alpha are all assigned. The
    // channels that HighlightColor.toColor reads therefore never depend on the constructor
    // argument.
    val highlightColor = HighlightColor(0)
    highlightColor.red = red.roundToInt()
    highlightColor.green = green.roundToInt()
    highlightColor.blue = blue.roundToInt()
    highlightColor.userName = null
    highlightColor.identifier = 0
    highlightColor.alpha = alpha.roundToInt()
    highlightColor.colorId = -1
    return highlightColor
}

/**
 * The base palette. darkTheme and defaultTheme copy from it, and blackTheme copies from darkTheme,
 * so any value set here shows through in every theme that does not override it. The run block
 * keeps the many local names out of file scope.
 */
val classicTheme: QuabeVioColors = run {
    // Each local in this block only names a MelvoVioCustomColors constant, and suffixed copies
    // such as ot_white_3_1 hold the same constant as ot_white_3. Changing an alias affects only
    // the field it is passed to. Changing a constant affects every field that uses it, in every
    // theme that does not override that field.
    val ot_white_3 = MelvoVioCustomColors.OT_WHITE_3
    // Built positionally, so the constructor's parameter order decides which role each color
    // takes; the first and third values are both OT_BLUE_1. No other theme overrides
    // wishListButtonColors, so all four themes share this object.
    val wishListStates: WishListButtonStates =
        WishListButtonStates(
            MelvoVioCustomColors.OT_BLUE_1,
            MelvoVioCustomColors.OT_WHITE_1,
            MelvoVioCustomColors.OT_BLUE_1
        )

    // The five positional values must follow the parameter order of StoreNavBarColors.
    // defaultTheme copies this object and replaces only iconSelectedColor, while darkTheme and
    // blackTheme each build a new one and must supply all five values.
    val storeNavBar: StoreNavBarColors =
        StoreNavBarColors(
            MelvoVioCustomColors.OT_BLACK_1_88,
            MelvoVioCustomColors.OT_GREEN_3,
            MelvoVioCustomColors.OT_WHITE_2,
            MelvoVioCustomColors.OT_RED_1,
            MelvoVioCustomColors.OT_WHITE_1
        )

    // Takes five positional values. The last two, OT_RED_1 and OT_WHITE_1, match the last two
    // given to StoreNavBarColors, both here and in darkTheme and blackTheme.
    val composeBottomBar: ComposeBottomBarColors =
        ComposeBottomBarColors(
            MelvoVioCustomColors.OT_GRAY_19,
            MelvoVioCustomColors.OT_GREEN_14,
            MelvoVioCustomColors.OT_GRAY_18,
            MelvoVioCustomColors.OT_RED_1,
            MelvoVioCustomColors.OT_WHITE_1
        )

    val ot_white_1 = MelvoVioCustomColors.OT_WHITE_1
    // ot_green_3 and its seven suffixed copies all hold OT_GREEN_3. They feed otAccentColor,
    // otSecondaryAccentColor, otIconSelected, otStyledBackground, otTransparentButtonText,
    // otLibraryDownloadCornerBg, otLibraryManageBookSetCornerBg and otVerseChooserBackground, so
    // those eight fields share one color in Classic.
    val ot_green_3 = MelvoVioCustomColors.OT_GREEN_3
    val ot_green_3_66 = MelvoVioCustomColors.OT_GREEN_3_66
    val ot_green_3_1 = MelvoVioCustomColors.OT_GREEN_3
    val ot_red_3 = MelvoVioCustomColors.OT_RED_3
    val ot_white_2 = MelvoVioCustomColors.OT_WHITE_2
    val ot_green_3_2 = MelvoVioCustomColors.OT_GREEN_3
    val ot_black_1_88 = MelvoVioCustomColors.OT_BLACK_1_88
    val ot_gray_1 = MelvoVioCustomColors.OT_GRAY_1
    val displaySettings: DisplaySettingsColors =
        DisplaySettingsColors(
            MelvoVioCustomColors.OT_WHITE_2,
            MelvoVioCustomColors.OT_BLACK_2,
            MelvoVioCustomColors.OT_BLACK_1
        )

    // No theme overrides verseChooserGridShadingColors or displaySettingsColors, so these five
    // shading values and the three display settings values are the same in all four themes.
    val verseChooserGrid: VerseChooserGridShadingColors =
        VerseChooserGridShadingColors(
            MelvoVioCustomColors.OT_YELLOW_1,
            MelvoVioCustomColors.OT_GREEN_17,
            MelvoVioCustomColors.OT_PURPLE_1,
            MelvoVioCustomColors.OT_RED_5,
            MelvoVioCustomColors.OT_BLUE_10
        )

    val ot_gray_4 = MelvoVioCustomColors.OT_GRAY_4
    val ot_gray_4_1 = MelvoVioCustomColors.OT_GRAY_4
    val ot_black_1 = MelvoVioCustomColors.OT_BLACK_1
    val ot_white_2_1 = MelvoVioCustomColors.OT_WHITE_2
    val ot_gray_18 = MelvoVioCustomColors.OT_GRAY_18
    val ot_white_3_1 = MelvoVioCustomColors.OT_WHITE_3
    val ot_black_1_85 = MelvoVioCustomColors.OT_BLACK_1_85
    val ot_white_4 = MelvoVioCustomColors.OT_WHITE_4
    val ot_green_3_3 = MelvoVioCustomColors.OT_GREEN_3
    val ot_green_3_66_1 = MelvoVioCustomColors.OT_GREEN_3_66
    val ot_white_4_1 = MelvoVioCustomColors.OT_WHITE_4
    val ot_black_1_80 = MelvoVioCustomColors.OT_BLACK_1_80
    // Colors vary by the translation the app is built for
    val otVerseChooserLabelBackgroundColors: List<Color> =
        if ("nkjv".contains("niv")) {
            listOf(
                MelvoVioCustomColors.OT_BLUE_13,
                MelvoVioCustomColors.OT_BLUE_14,
                MelvoVioCustomColors.OT_BLUE_15
            )
        } else if ("nkjv".contains("nlt")) {
            listOf(
                MelvoVioCustomColors.OT_ORANGE_3,
                MelvoVioCustomColors.OT_ORANGE_4,
                MelvoVioCustomColors.OT_ORANGE_5
            )
        } else if ("nkjv".contains("nkjv")) {
            // This branch is the one taken. The tests run on the fixed string "nkjv", which
            // contains neither "niv" nor "nlt" but does contain itself, so the list is OT_RED_8,
            // OT_RED_9, OT_RED_10 and the final else is not reached. The list feeds
            // otAppLogoGradientColors, not a verse chooser field, and no other theme overrides
            // that field.
            listOf(
                MelvoVioCustomColors.OT_RED_8,
                MelvoVioCustomColors.OT_RED_9,
                MelvoVioCustomColors.OT_RED_10
            )
        } else {
            listOf(
                MelvoVioCustomColors.OT_GREEN_22,
                MelvoVioCustomColors.OT_GREEN_3,
                MelvoVioCustomColors.OT_GREEN_23
            )
        }

    val ot_gray_8 = MelvoVioCustomColors.OT_GRAY_8
    val ot_white_1_1 = MelvoVioCustomColors.OT_WHITE_1
    val ot_gray_6 = MelvoVioCustomColors.OT_GRAY_6
    val ot_black_1_1 = MelvoVioCustomColors.OT_BLACK_1
    // The ot_black_1_XX locals feed the otBlackOrWhiteXX fields. darkTheme replaces each of those
    // with the OT_WHITE_1 constant of the same suffix, and turns otWhiteOrBlack and its suffixed
    // fields black. otBlack and otWhite keep these Classic values in every theme.
    val ot_black_1_b3 = MelvoVioCustomColors.OT_BLACK_1_B3
    val ot_black_1_8a = MelvoVioCustomColors.OT_BLACK_1_8A
    val ot_black_1_cc = MelvoVioCustomColors.OT_BLACK_1_CC
    val ot_black_1_de = MelvoVioCustomColors.OT_BLACK_1_DE
    val ot_black_1_99 = MelvoVioCustomColors.OT_BLACK_1_99
    val ot_black_1_61 = MelvoVioCustomColors.OT_BLACK_1_61
    val ot_black_1_54 = MelvoVioCustomColors.OT_BLACK_1_54
    val ot_black_1_4d = MelvoVioCustomColors.OT_BLACK_1_4D
    val ot_black_1_42 = MelvoVioCustomColors.OT_BLACK_1_42
    val ot_black_1_38 = MelvoVioCustomColors.OT_BLACK_1_38
    val ot_black_1_2d = MelvoVioCustomColors.OT_BLACK_1_2D
    val ot_black_1_1f = MelvoVioCustomColors.OT_BLACK_1_1F
    val ot_black_1_2 = MelvoVioCustomColors.OT_BLACK_1
    val ot_white_1_2 = MelvoVioCustomColors.OT_WHITE_1
    val ot_white_1_3 = MelvoVioCustomColors.OT_WHITE_1
    val ot_white_1_b3 = MelvoVioCustomColors.OT_WHITE_1_B3
    val ot_white_1_8a = MelvoVioCustomColors.OT_WHITE_1_8A
    val ot_white_1_50 = MelvoVioCustomColors.OT_WHITE_1_50
    val ot_transparent = MelvoVioCustomColors.OT_TRANSPARENT
    val ot_green_3_4 = MelvoVioCustomColors.OT_GREEN_3
    val ot_white_5 = MelvoVioCustomColors.OT_WHITE_5
    val ot_gray_13 = MelvoVioCustomColors.OT_GRAY_13
    val ot_gray_15_24 = MelvoVioCustomColors.OT_GRAY_15_24
    val ot_gray_4_2 = MelvoVioCustomColors.OT_GRAY_4
    val ot_white_2_2 = MelvoVioCustomColors.OT_WHITE_2
    val ot_green_3_5 = MelvoVioCustomColors.OT_GREEN_3
    val ot_white_1_4 = MelvoVioCustomColors.OT_WHITE_1
    val ot_white_1_b3_1 = MelvoVioCustomColors.OT_WHITE_1_B3
    val ot_blue_4 = MelvoVioCustomColors.OT_BLUE_4
    val ot_white_1_5 = MelvoVioCustomColors.OT_WHITE_1
    val ot_blue_2 = MelvoVioCustomColors.OT_BLUE_2
    val ot_white_1_6 = MelvoVioCustomColors.OT_WHITE_1
    val ot_green_3_6 = MelvoVioCustomColors.OT_GREEN_3
    val ot_white_1_7 = MelvoVioCustomColors.OT_WHITE_1
    val ot_gray_20 = MelvoVioCustomColors.OT_GRAY_20
    val ot_red_1 = MelvoVioCustomColors.OT_RED_1
    val ot_gray_5_cc = MelvoVioCustomColors.OT_GRAY_5_CC
    val ot_gray_17_aa = MelvoVioCustomColors.OT_GRAY_17_AA
    val ot_red_3_1 = MelvoVioCustomColors.OT_RED_3
    val ot_black_1_3 = MelvoVioCustomColors.OT_BLACK_1
    val ot_gray_22 = MelvoVioCustomColors.OT_GRAY_22
    val ot_black_1_4 = MelvoVioCustomColors.OT_BLACK_1
    val ot_gray_19 = MelvoVioCustomColors.OT_GRAY_19
    val ot_white_7 = MelvoVioCustomColors.OT_WHITE_7
    val ot_red_4 = MelvoVioCustomColors.OT_RED_4
    // The only color in this block not taken from MelvoVioCustomColors. It becomes
    // otDefaultHighlighterColor, which no other theme overrides, so every theme returns Compose's
    // built-in Color.Yellow for it.
    val yellow = Color.Yellow
    val ot_gray_23 = MelvoVioCustomColors.OT_GRAY_23
    val ot_black_1_8a_1 = MelvoVioCustomColors.OT_BLACK_1_8A
    val ot_black_1_45 = MelvoVioCustomColors.OT_BLACK_1_45
    val ot_black_1_5 = MelvoVioCustomColors.OT_BLACK_1
    val ot_white_1_8 = MelvoVioCustomColors.OT_WHITE_1
    val ot_gray_6_1 = MelvoVioCustomColors.OT_GRAY_6
    val ot_blue_3 = MelvoVioCustomColors.OT_BLUE_3
    val ot_blue_3_00 = MelvoVioCustomColors.OT_BLUE_3_00
    val ot_black_1_80_1 = MelvoVioCustomColors.OT_BLACK_1_80
    val ot_blue_6 = MelvoVioCustomColors.OT_BLUE_6
    val ot_blue_7 = MelvoVioCustomColors.OT_BLUE_7
    val ot_blue_9 = MelvoVioCustomColors.OT_BLUE_9
    val ot_black_1_33 = MelvoVioCustomColors.OT_BLACK_1_33
    val ot_green_21 = MelvoVioCustomColors.OT_GREEN_21
    val ot_white_1_80 = MelvoVioCustomColors.OT_WHITE_1_80
    val ot_blue_11 = MelvoVioCustomColors.OT_BLUE_11
    val ot_blue_2_1 = MelvoVioCustomColors.OT_BLUE_2
    val ot_gray_21 = MelvoVioCustomColors.OT_GRAY_21
    val ot_green_3_7 = MelvoVioCustomColors.OT_GREEN_3
    val ot_white_1_9 = MelvoVioCustomColors.OT_WHITE_1
    val ot_gray_24 = MelvoVioCustomColors.OT_GRAY_24
    val ot_green_5 = MelvoVioCustomColors.OT_GREEN_5
    val ot_white_2_3 = MelvoVioCustomColors.OT_WHITE_2
    val ot_green_19 = MelvoVioCustomColors.OT_GREEN_19
    val ot_gray_4_3 = MelvoVioCustomColors.OT_GRAY_4
    val ot_white_1_10 = MelvoVioCustomColors.OT_WHITE_1
    val ot_gray_4_4 = MelvoVioCustomColors.OT_GRAY_4
    val ot_white_1_11 = MelvoVioCustomColors.OT_WHITE_1
    val ot_black_1_6 = MelvoVioCustomColors.OT_BLACK_1
    val ot_black_1_1e = MelvoVioCustomColors.OT_BLACK_1_1E
    val ot_green_21_1 = MelvoVioCustomColors.OT_GREEN_21
    val ot_green_27 = MelvoVioCustomColors.OT_GREEN_27
    val ot_green_1 = MelvoVioCustomColors.OT_GREEN_1
    val ot_gray_26 = MelvoVioCustomColors.OT_GRAY_26
    val ot_white_1_ee = MelvoVioCustomColors.OT_WHITE_1_EE
    val ot_purple_4 = MelvoVioCustomColors.OT_PURPLE_4
    val ot_green_29 = MelvoVioCustomColors.OT_GREEN_29
    val ot_red_11 = MelvoVioCustomColors.OT_RED_11
    val ot_green_30 = MelvoVioCustomColors.OT_GREEN_30
    // The run block's value is this constructor call, so it must come last, after every local it
    // uses. The arguments are named, so their order is free. otThemedSubtext and otBlackOrWhite61
    // share ot_black_1_61 in Classic, but darkTheme separates them: OT_WHITE_1_B3 for the first
    // and OT_WHITE_1_61 for the second. darkTheme passes 4.dp again for
    // commentaryRoundedCornerSize, and blackTheme inherits it, so every theme has that size.
    QuabeVioColors(
        otFABSecondaryButtonColor = ot_white_3,
        wishListButtonColors = wishListStates,
        storeNavBarColors = storeNavBar,
        composeBottomBarColors = composeBottomBar,
        otForegroundForAccentBg = ot_white_1,
        otAccentColor = ot_green_3,
        otAccentColor66 = ot_green_3_66,
        otSecondaryAccentColor = ot_green_3_1,
        otDestructiveColor = ot_red_3,
        otDropdownThemeBgColor = ot_white_2,
        otIconSelected = ot_green_3_2,
        otThemedText = ot_black_1_88,
        // secondary text beside themed text, a step lighter
        otThemedSubtext = ot_black_1_61,
        otDrawerDivider = ot_gray_1,
        displaySettingsColors = displaySettings,
        verseChooserGridShadingColors = verseChooserGrid,
        addNoteIconColor = ot_gray_4,
        addCategoryIconColor = ot_gray_4_1,
        otMainForeground = ot_black_1,
        otMainBackground = ot_white_2_1,
        otSecondaryBackground = ot_gray_18,
        otLibraryBackground = ot_white_3_1,
        otTertiaryForeground = ot_black_1_85,
        otTertiaryBackground = ot_white_4,
        otStyledBackground = ot_green_3_3,
        otStyledBackground66 = ot_green_3_66_1,
        otPopupBackground = ot_white_4_1,
        otDimBackground = ot_black_1_80,
        otAppLogoGradientColors = otVerseChooserLabelBackgroundColors,
        moreVertIconColor = ot_gray_8,
        otWhiteOrGrey = ot_white_1_1,
        otGrayOrWhite = ot_gray_6,
        otBlack = ot_black_1_1,
        otBlackOrWhiteB3 = ot_black_1_b3,
        otBlackOrWhite8A = ot_black_1_8a,
        otBlackOrWhiteCC = ot_black_1_cc,
        otBlackOrWhiteDE = ot_black_1_de,
        otBlackOrWhite99 = ot_black_1_99,
        otBlackOrWhite61 = ot_black_1_61,
        otBlackOrWhite5F = MelvoVioCustomColors.OT_BLACK_1_5F,
        otBlackOrWhite54 = ot_black_1_54,
        otBlackOrWhite4D = ot_black_1_4d,
        otBlackOrWhite42 = ot_black_1_42,
        otBlackOrWhite38 = ot_black_1_38,
        otBlackOrWhite2D = ot_black_1_2d,
        otBlackOrWhite1F = ot_black_1_1f,
        otBlackOrWhite = ot_black_1_2,
        otWhite = ot_white_1_2,
        otWhiteOrBlack = ot_white_1_3,
        otWhiteOrBlackB3 = ot_white_1_b3,
        otWhiteOrBlack8A = ot_white_1_8a,
        otWhiteOrBlack50 = ot_white_1_50,
        otTransparent = ot_transparent,
        otTransparentButtonText = ot_green_3_4,
        otRecommendedCardBgColor = ot_white_5,
        otListViewShortTutorialMessageBgColor = ot_gray_13,
        otStorageLabelOtherColor = ot_gray_15_24,
        otDisplaySettingsForeground = ot_gray_4_2,
        otToolbarBackground = ot_white_2_2,
        otLibraryDownloadCornerBg = ot_green_3_5,
        otLibraryDownloadCornerIconColor = ot_white_1_4,
        otLibraryCancelDownloadIconColor = ot_white_1_b3_1,
        otLibraryManageAudioCornerBg = ot_blue_4,
        otLibraryManageAudioCornerIconColor = ot_white_1_5,
        otLibraryStoreCornerBg = ot_blue_2,
        otLibraryStoreCornerIconColor = ot_white_1_6,
        otLibraryManageBookSetCornerBg = ot_green_3_6,
        otLibraryManageBookSetCornerIconColor = ot_white_1_7,
        otStoreSecondaryForegroundColor = ot_gray_20,
        otBadgeColor = ot_red_1,
        otDisabledButtonColor = ot_gray_5_cc,
        otOutlinedButtonBorderColor = ot_gray_17_aa,
        otCancelColor = ot_red_3_1,
        otAnnotationSortIndicatorColorOn = ot_black_1_3,
        otAnnotationSortIndicatorColorOff = ot_gray_22,
        otAnnotationEditTagButtonTextColor = ot_black_1_4,
        otGrayedOutColor = ot_gray_19,
        otGrayButtonBackground = ot_white_7,
        otRedSecondTextLineColor = ot_red_4,
        otDefaultHighlighterColor = yellow,
        otFormatIconBackgroundColor = ot_gray_23,
        otFormatIconColor = ot_black_1_8a_1,
        otFormatIconDisabledColor = ot_black_1_45,
        otTutorialToastBackgroundColor = ot_black_1_5,
        otTutorialToastForegroundColor = ot_white_1_8,
        otTutorialToastSecondaryForegroundColor = ot_gray_6_1,
        otTutorialBlueColor = ot_blue_3,
        otTutorialBlueTransparentColor = ot_blue_3_00,
        otTutorialDimBgColor = ot_black_1_80_1,
        otPurchaseEnhancedNotesForegroundColor = ot_blue_6,
        otOppositeThemeAccentColor = ot_blue_7,
        otBibleProjectColor = ot_blue_9,
        otResourceGuideDividerColor = ot_black_1_33,
        otResourceGuideCrossReferenceColor = ot_green_21,
        rgSubscriptionMaskColor = ot_white_1_80,
        rgBadgeColor = ot_blue_11,
        rgExpiredBadgeColor = ot_blue_2_1,
        otMainToolbarForeground = ot_gray_21,
        otVerseChooserBackground = ot_green_3_7,
        otVerseChooserForeground = ot_white_1_9,
        otVerseChooserBackgroundLocked = ot_gray_24,
        otVerseChooserLabelBackground = ot_green_5,
        otVerseChooserLabelBackgroundLocked = ot_white_2_3,
        otVerseChooserLabelForeground = ot_green_19,
        otVerseChooserLabelForegroundLocked = ot_gray_4_3,
        otMainToolbarOpenStudyCenter = ot_white_1_10,
        otMainToolbarOpenStudyCenterLocked = ot_gray_4_4,
        otPlayBubbleIconColor = ot_white_1_11,
        otMessagesDetailTextColor = ot_black_1_6,
        otLoginTextFieldBorderColor = ot_black_1_1e,
        otRelatedSearchColor = ot_green_21_1,
        otProgressReadingPlan = ot_green_27,
        otProgressEbook = ot_green_1,
        otProgressBg = ot_gray_26,
        otWindowLinkBg = ot_white_1_ee,
        otVerseNumberColor = ot_purple_4,
        otFootnoteColor = ot_green_29,
        otWordsOfJesusColor = ot_red_11,
        otHyperlinkUnderlineColor = ot_green_30,
        // the commentary cards round their corners as the related content cards do
        commentaryRoundedCornerSize = 4.dp
    )
}

/**
 * Every condition below tests the constant "nkjv". Since "nkjv" contains neither "niv" nor "nlt",
 * each field ends up with its classicTheme value. The only field set directly is
 * otDropdownThemeBgColor, and it gets OT_WHITE_2, the same value classicTheme uses.
 */
val defaultTheme: QuabeVioColors =
    classicTheme.copy(
        otAccentColor =
            if ("nkjv".contains("niv")) {
                // Each chain below tests "niv" before "nlt", and only the branch of the first
                // match is used. A string containing both would therefore take the "niv" colors.
                MelvoVioCustomColors.OT_BLUE_8
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_ORANGE_1
            } else {
                // Falls back to the Classic value, so defaultTheme matches classicTheme here.
                classicTheme.otAccentColor
            },
        otAccentColor66 =
            if ("nkjv".contains("niv")) {
                MelvoVioCustomColors.OT_BLUE_8_66
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_ORANGE_1_66
            } else {
                classicTheme.otAccentColor66
            },
        otSecondaryAccentColor =
            if ("nkjv".contains("niv")) {
                MelvoVioCustomColors.OT_PURPLE_3
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_ORANGE_6
            } else {
                classicTheme.otSecondaryAccentColor
            },
        otDestructiveColor =
            if ("nkjv".contains("niv")) {
                MelvoVioCustomColors.OT_RED_6
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_RED_7
            } else {
                classicTheme.otDestructiveColor
            },
        otDropdownThemeBgColor = MelvoVioCustomColors.OT_WHITE_2,
        otIconSelected =
            if ("nkjv".contains("niv")) {
                // Both test branches give OT_YELLOW_2, so for otIconSelected only the fallback
                // picks a different color.
                MelvoVioCustomColors.OT_YELLOW_2
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_YELLOW_2
            } else {
                classicTheme.otIconSelected
            },
        storeNavBarColors =
            classicTheme.storeNavBarColors.copy(
                iconSelectedColor =
                    if ("nkjv".contains("niv")) {
                        // copy keeps the other four StoreNavBarColors values from classicTheme and
                        // swaps only iconSelectedColor. Its fallback reads that same Classic
                        // object, so the result equals classicTheme.storeNavBarColors field for
                        // field.
                        MelvoVioCustomColors.OT_BLUE_8
                    } else if ("nkjv".contains("nlt")) {
                        MelvoVioCustomColors.OT_ORANGE_1
                    } else {
                        classicTheme.storeNavBarColors.iconSelectedColor
                    }
            ),
        composeBottomBarColors =
            classicTheme.composeBottomBarColors.copy(
                iconSelectedColor =
                    if ("nkjv".contains("niv")) {
                        // Follows the same pattern as storeNavBarColors: only iconSelectedColor of
                        // the Classic ComposeBottomBarColors can change.
                        MelvoVioCustomColors.OT_BLUE_8
                    } else if ("nkjv".contains("nlt")) {
                        MelvoVioCustomColors.OT_ORANGE_1
                    } else {
                        classicTheme.composeBottomBarColors.iconSelectedColor
                    }
            ),
        otOppositeThemeAccentColor =
            if ("nkjv".contains("niv")) {
                // As with otIconSelected, both test branches give the same color. Here it is
                // OT_GREEN_3, the constant behind Classic's otAccentColor.
                MelvoVioCustomColors.OT_GREEN_3
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_GREEN_3
            } else {
                classicTheme.otOppositeThemeAccentColor
            },
        otVerseChooserBackground =
            if ("nkjv".contains("niv")) {
                MelvoVioCustomColors.OT_BLUE_8
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_ORANGE_1
            } else {
                classicTheme.otVerseChooserBackground
            },
        otVerseChooserLabelBackground =
            if ("nkjv".contains("niv")) {
                MelvoVioCustomColors.OT_BLUE_7
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_ORANGE_2
            } else {
                classicTheme.otVerseChooserLabelBackground
            },
        otRelatedSearchColor =
            if ("nkjv".contains("niv")) {
                MelvoVioCustomColors.OT_BLUE_16
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_ORANGE_7
            } else {
                classicTheme.otRelatedSearchColor
            },
        otProgressReadingPlan =
            if ("nkjv".contains("nlt")) {
                // otProgressReadingPlan has no "niv" test. A string matching only "niv" would
                // still keep Classic's OT_GREEN_27 here, unlike the other chains, which have a
                // blue option.
                MelvoVioCustomColors.OT_ORANGE_8
            } else {
                classicTheme.otProgressReadingPlan
            },
        otProgressEbook =
            if ("nkjv".contains("niv")) {
                // Unlike every other chain here, the fallback reads a different Classic field.
                // With "nkjv" it gives OT_GREEN_3 (classicTheme.otAccentColor), while
                // classicTheme.otProgressEbook is OT_GREEN_1. This is the one field where
                // defaultTheme and classicTheme hold different colors.
                MelvoVioCustomColors.OT_BLUE_8
            } else if ("nkjv".contains("nlt")) {
                MelvoVioCustomColors.OT_ORANGE_1
            } else {
                // The fallback takes classicTheme.otAccentColor, so in this build the ebook
                // progress colour of defaultTheme equals the Classic accent color.
                classicTheme.otAccentColor
            }
    )
/**
 * Built from classicTheme, so any field not named here, such as otForegroundForAccentBg, otBlack,
 * otAppLogoGradientColors and displaySettingsColors, keeps its Classic light value.
 */
val darkTheme: QuabeVioColors =
    classicTheme.copy(
        otFABSecondaryButtonColor = MelvoVioCustomColors.OT_BLACK_3,
        otAccentColor = MelvoVioCustomColors.OT_GREEN_6,
        otAccentColor66 = MelvoVioCustomColors.OT_GREEN_6_66,
        otIconSelected = MelvoVioCustomColors.OT_GREEN_6,
        storeNavBarColors =
            StoreNavBarColors(
                MelvoVioCustomColors.OT_GRAY_1,
                MelvoVioCustomColors.OT_GREEN_6,
                MelvoVioCustomColors.OT_BLACK_2,
                MelvoVioCustomColors.OT_RED_1,
                MelvoVioCustomColors.OT_WHITE_1
            ),
        composeBottomBarColors =
            ComposeBottomBarColors(
                MelvoVioCustomColors.OT_GRAY_1,
                MelvoVioCustomColors.OT_GREEN_6,
                MelvoVioCustomColors.OT_BLACK_3,
                MelvoVioCustomColors.OT_RED_1,
                MelvoVioCustomColors.OT_WHITE_1
            ),
        otDestructiveColor = MelvoVioCustomColors.OT_RED_4,
        otDropdownThemeBgColor = MelvoVioCustomColors.OT_BLACK_7,
        otThemedText = MelvoVioCustomColors.OT_WHITE_1,
        otThemedSubtext = MelvoVioCustomColors.OT_WHITE_1_B3,
        otDrawerDivider = MelvoVioCustomColors.OT_GRAY_2_55,
        addNoteIconColor = MelvoVioCustomColors.OT_GRAY_5_CC,
        addCategoryIconColor = MelvoVioCustomColors.OT_GRAY_5_CC,
        otMainForeground = MelvoVioCustomColors.OT_GRAY_10,
        otMainBackground = MelvoVioCustomColors.OT_BLACK_2,
        otSecondaryBackground = MelvoVioCustomColors.OT_BLACK_3,
        otLibraryBackground = MelvoVioCustomColors.OT_BLACK_2,
        otTertiaryForeground = MelvoVioCustomColors.OT_WHITE_1_8A,
        otTertiaryBackground = MelvoVioCustomColors.OT_GRAY_9,
        otStyledBackground = MelvoVioCustomColors.OT_GREEN_7,
        otStyledBackground66 = MelvoVioCustomColors.OT_GREEN_7_66,
        otPopupBackground = MelvoVioCustomColors.OT_BLACK_4,
        moreVertIconColor = MelvoVioCustomColors.OT_GRAY_7,
        otWhiteOrGrey = MelvoVioCustomColors.OT_GRAY_6,
        otGrayOrWhite = MelvoVioCustomColors.OT_WHITE_1,
        otBlackOrWhiteB3 = MelvoVioCustomColors.OT_WHITE_1_B3,
        otBlackOrWhite8A = MelvoVioCustomColors.OT_WHITE_1_8A,
        otBlackOrWhiteCC = MelvoVioCustomColors.OT_WHITE_1_CC,
        otBlackOrWhiteDE = MelvoVioCustomColors.OT_WHITE_1_DE,
        otBlackOrWhite99 = MelvoVioCustomColors.OT_WHITE_1_99,
        otBlackOrWhite61 = MelvoVioCustomColors.OT_WHITE_1_61,
        otBlackOrWhite5F = MelvoVioCustomColors.OT_WHITE_1_5F,
        otBlackOrWhite54 = MelvoVioCustomColors.OT_WHITE_1_54,
        otBlackOrWhite4D = MelvoVioCustomColors.OT_WHITE_1_4D,
        otBlackOrWhite42 = MelvoVioCustomColors.OT_WHITE_1_42,
        otBlackOrWhite38 = MelvoVioCustomColors.OT_WHITE_1_38,
        otBlackOrWhite2D = MelvoVioCustomColors.OT_WHITE_1_2D,
        otBlackOrWhite1F = MelvoVioCustomColors.OT_WHITE_1_1F,
        otBlackOrWhite = MelvoVioCustomColors.OT_WHITE_1,
        otWhiteOrBlack = MelvoVioCustomColors.OT_BLACK_1,
        otWhiteOrBlackB3 = MelvoVioCustomColors.OT_BLACK_1_B3,
        otWhiteOrBlack8A = MelvoVioCustomColors.OT_BLACK_1_8A,
        otWhiteOrBlack50 = MelvoVioCustomColors.OT_BLACK_1_50,
        otTransparentButtonText = MelvoVioCustomColors.OT_GREEN_5,
        otRecommendedCardBgColor = MelvoVioCustomColors.OT_GRAY_12,
        otListViewShortTutorialMessageBgColor = MelvoVioCustomColors.OT_GRAY_14,
        otStorageLabelOtherColor = MelvoVioCustomColors.OT_GRAY_16_24,
        otDisplaySettingsForeground = MelvoVioCustomColors.OT_GRAY_1,
        otToolbarBackground = MelvoVioCustomColors.OT_BLACK_3,
        otLibraryDownloadCornerBg = MelvoVioCustomColors.OT_GREEN_16,
        otLibraryDownloadCornerIconColor = MelvoVioCustomColors.OT_WHITE_1,
        otLibraryCancelDownloadIconColor = MelvoVioCustomColors.OT_WHITE_1_B3,
        otLibraryManageAudioCornerBg = MelvoVioCustomColors.OT_BLUE_5,
        otLibraryManageAudioCornerIconColor = MelvoVioCustomColors.OT_WHITE_1,
        otLibraryStoreCornerBg = MelvoVioCustomColors.OT_BLUE_2,
        otLibraryStoreCornerIconColor = MelvoVioCustomColors.OT_WHITE_1,
        otLibraryManageBookSetCornerBg = MelvoVioCustomColors.OT_GREEN_16,
        otLibraryManageBookSetCornerIconColor = MelvoVioCustomColors.OT_WHITE_1,
        otStoreSecondaryForegroundColor = MelvoVioCustomColors.OT_WHITE_1,
        otAnnotationSortIndicatorColorOn = MelvoVioCustomColors.OT_WHITE_1,
        otAnnotationSortIndicatorColorOff = MelvoVioCustomColors.OT_GRAY_22,
        otGrayedOutColor = MelvoVioCustomColors.OT_GRAY_1,
        otFormatIconBackgroundColor = MelvoVioCustomColors.OT_BLACK_5,
        otFormatIconColor = MelvoVioCustomColors.OT_WHITE_1_D9,
        otFormatIconDisabledColor = MelvoVioCustomColors.OT_WHITE_1_45,
        otPurchaseEnhancedNotesForegroundColor = MelvoVioCustomColors.OT_WHITE_6,
        otOppositeThemeAccentColor = MelvoVioCustomColors.OT_GRAY_6,
        otMainToolbarForeground = MelvoVioCustomColors.OT_GRAY_1,
        otVerseChooserBackground = MelvoVioCustomColors.OT_GREEN_25,
        otVerseChooserBackgroundLocked = MelvoVioCustomColors.OT_GRAY_19,
        otVerseChooserLabelBackground = MelvoVioCustomColors.OT_GREEN_24,
        otVerseChooserLabelBackgroundLocked = MelvoVioCustomColors.OT_GRAY_17,
        otVerseChooserLabelForeground = MelvoVioCustomColors.OT_GREEN_19,
        otVerseChooserLabelForegroundLocked = MelvoVioCustomColors.OT_GRAY_1,
        otMainToolbarOpenStudyCenterLocked = MelvoVioCustomColors.OT_GRAY_25,
        otMessagesDetailTextColor = MelvoVioCustomColors.OT_GRAY_7,
        otLoginTextFieldBorderColor = MelvoVioCustomColors.OT_WHITE_1_1E,
        otRelatedSearchColor = MelvoVioCustomColors.OT_GREEN_26,
        otProgressReadingPlan = MelvoVioCustomColors.OT_GREEN_28_88,
        otProgressEbook = MelvoVioCustomColors.OT_GRAY_2_88,
        otProgressBg = MelvoVioCustomColors.OT_GRAY_27,
        otWindowLinkBg = MelvoVioCustomColors.OT_WHITE_1_88,
        otVerseNumberColor = MelvoVioCustomColors.OT_WHITE_8,
        otFootnoteColor = MelvoVioCustomColors.OT_PURPLE_5,
        otWordsOfJesusColor = MelvoVioCustomColors.OT_RED_12,
        otHyperlinkUnderlineColor = MelvoVioCustomColors.OT_PURPLE_6,
        commentaryRoundedCornerSize = 4.dp
    )
/**
 * Built from darkTheme, not classicTheme, so every Dark override carries over. Only the footer,
 * accent, verse chooser, background and bar colors below change.
 */
val blackTheme: QuabeVioColors =
    darkTheme.copy(
        rgBadgeColor = MelvoVioCustomColors.OT_GREEN_18,
        rgExpiredBadgeColor = MelvoVioCustomColors.OT_BLUE_12,
        otVerseChooserBackgroundLocked = MelvoVioCustomColors.OT_BLACK_6,
        otAccentColor = MelvoVioCustomColors.OT_BLUE_16,
        otAccentColor66 = MelvoVioCustomColors.OT_BLUE_16_66,
        otVerseChooserBackground = MelvoVioCustomColors.OT_BLUE_17,
        otVerseChooserLabelBackground = MelvoVioCustomColors.OT_BLUE_16,
        otRelatedSearchColor = MelvoVioCustomColors.OT_BLUE_18,
        otDropdownThemeBgColor = MelvoVioCustomColors.OT_BLACK_1,
        otToolbarBackground = MelvoVioCustomColors.OT_BLACK_1,
        storeNavBarColors =
            StoreNavBarColors(
                MelvoVioCustomColors.OT_WHITE_1_B3,
                MelvoVioCustomColors.OT_BLUE_16,
                MelvoVioCustomColors.OT_BLACK_1,
                MelvoVioCustomColors.OT_RED_1,
                MelvoVioCustomColors.OT_WHITE_1
            ),
        composeBottomBarColors =
            ComposeBottomBarColors(
                MelvoVioCustomColors.OT_WHITE_1_B3,
                MelvoVioCustomColors.OT_BLUE_16,
                MelvoVioCustomColors.OT_BLACK_1,
                MelvoVioCustomColors.OT_RED_1,
                MelvoVioCustomColors.OT_WHITE_1
            ),
        otMainForeground = MelvoVioCustomColors.OT_GRAY_11,
        otMainBackground = MelvoVioCustomColors.OT_BLACK_1
    )

/**
 * Function to get the colors for our themes, used throughout the app for styling
 */
fun getColorPalette(curAppTheme: ReadingModeThemeEnum): QuabeVioColors {
    // The when is an expression with no else branch, so it compiles only while it covers every
    // ReadingModeThemeEnum constant; adding a constant to the enum requires a branch here. Each
    // call returns one of the shared top-level objects rather than a new copy, so a given theme
    // always yields the same instance.
    return when (curAppTheme) {
        ReadingModeThemeEnum.CLASSIC_THEME -> classicTheme
        // defaultTheme differs from classicTheme only where the translation checks above pick
        // another color.
        ReadingModeThemeEnum.DEFAULT_THEME -> defaultTheme
        // NIGHT_THEME maps to darkTheme, so the enum name and the palette name differ.
        ReadingModeThemeEnum.NIGHT_THEME -> darkTheme
        // blackTheme is the only theme that sets rgBadgeColor and rgExpiredBadgeColor. Classic,
        // default and dark all keep OT_BLUE_11 and OT_BLUE_2, while Black uses OT_GREEN_18 and
        // OT_BLUE_12.
        ReadingModeThemeEnum.BLACK_THEME -> blackTheme
    }
}
