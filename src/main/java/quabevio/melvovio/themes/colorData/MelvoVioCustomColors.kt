/*
 * Holds the app's fixed palette as Compose Color constants, grouped by hue, for other theme code
 * to pick from by name. Each hex literal is read as 0xAARRGGBB, so the top byte is the opacity and
 * the lower six digits are the red, green and blue channels. A two-character suffix after the
 * index, such as _66 or _DE, repeats that alpha byte, and the shade without a suffix has the same
 * RGB at full opacity. Nothing here changes at runtime: all members are read-only vals.
 */
package quabevio.melvovio.themes.colorData

import androidx.compose.ui.graphics.Color

/**
 * Being a Kotlin object, all values are built once, when the object is first used, and every
 * caller shares those same instances.
 */
object MelvoVioCustomColors {
// - Green
    val OT_GREEN_1 = Color(0xFF6B9706)
    val OT_GREEN_2 = Color(0xFF1B5E20)
    val OT_GREEN_3 = Color(0xFF77AA3C)
    /**
     * Worked suffix case: alpha 0x66 is 102/255, about 0.40 opacity, over OT_GREEN_3's RGB 77AA3C.
     * This literal fits in an Int, so it goes to Color(Int) rather than Color(Long), but both
     * overloads read ARGB, so the result is the same.
     */
    val OT_GREEN_3_66 = Color(0x6677AA3C)
    val OT_GREEN_4 = Color(0xFF679A2C)
    val OT_GREEN_5 = Color(0xFF497A28)
    val OT_GREEN_6 = Color(0xFF7CB26D)
    val OT_GREEN_6_66 = Color(0x667CB26D)
    val OT_GREEN_7 = Color(0xFF7DB270)
    val OT_GREEN_7_66 = Color(0x667DB270)
    val OT_GREEN_8 = Color(0xFFB8E483)
    val OT_GREEN_9 = Color(0xFF77A138)
    val OT_GREEN_10 = Color(0xFF94C443)
    val OT_GREEN_11 = Color(0xFF629228)
    val OT_GREEN_12 = Color(0xFFD1F254)
    val OT_GREEN_13 = Color(0xFF75A738)
    val OT_GREEN_14 = Color(0xFF73B52E)
    val OT_GREEN_15 = Color(0xFF7EB270)
    val OT_GREEN_16 = Color(0xFF7BB16D)
    val OT_GREEN_17 = Color(0xFF5A8C28)
    val OT_GREEN_18 = Color(0xFF778869)
    val OT_GREEN_19 = Color(0xFFD5E2C9)
    val OT_GREEN_20 = Color(0xFF294828)
    val OT_GREEN_21 = Color(0xFF748C58)
    val OT_GREEN_22 = Color(0xFF84BC2A)
    val OT_GREEN_23 = Color(0xFF548C28)
    val OT_GREEN_24 = Color(0xFF59804E)
    val OT_GREEN_25 = Color(0xFF45613D)
    val OT_GREEN_26 = Color(0xFFAED5A5)
    val OT_GREEN_27 = Color(0xFFA0E94C)
    /**
     * Unlike the other suffixed greens, this one has no opaque OT_GREEN_28 beside it. Its alpha
     * 0x88 is 136/255, about 0.53.
     */
    val OT_GREEN_28_88 = Color(0x8878AA43)
    val OT_GREEN_29 = Color(0xFF83A163)
    val OT_GREEN_30 = Color(0xFF429228)

// - Black
    val OT_BLACK_1 = Color(0xFF000000)
    /**
     * Every OT_BLACK_1_* keeps RGB 000000 and differs only in alpha. The values run from 0xDE
     * (222/255, about 0.87) down to 0x1E (30/255, about 0.12), so picking one is choosing how
     * strongly black is laid over what sits beneath.
     */
    val OT_BLACK_1_DE = Color(0xDE000000)
    val OT_BLACK_1_CC = Color(0xCC000000)
    val OT_BLACK_1_B3 = Color(0xB3000000)
    val OT_BLACK_1_99 = Color(0x99000000)
    val OT_BLACK_1_8A = Color(0x8A000000)
    val OT_BLACK_1_88 = Color(0x88000000)
    val OT_BLACK_1_85 = Color(0x85000000)
    val OT_BLACK_1_80 = Color(0x80000000)
    val OT_BLACK_1_61 = Color(0x61000000)
    val OT_BLACK_1_5F = Color(0x5F000000)
    val OT_BLACK_1_54 = Color(0x54000000)
    val OT_BLACK_1_50 = Color(0x50000000)
    val OT_BLACK_1_4D = Color(0x4D000000)
    val OT_BLACK_1_45 = Color(0x45000000)
    val OT_BLACK_1_42 = Color(0x42000000)
    val OT_BLACK_1_38 = Color(0x38000000)
    val OT_BLACK_1_2D = Color(0x2D000000)
    val OT_BLACK_1_24 = Color(0x24000000)
    val OT_BLACK_1_1F = Color(0x1F000000)
    val OT_BLACK_1_33 = Color(0x33000000)
    val OT_BLACK_1_1E = Color(0x1E000000)

    /**
     * These are opaque dark shades. Shades 2 to 5 have equal channels and are neutral greys, while
     * 6 and 7 have channels that differ slightly and so carry a faint tint.
     */
    val OT_BLACK_2 = Color(0xFF1B1B1B)
    val OT_BLACK_3 = Color(0xFF242424)
    val OT_BLACK_4 = Color(0xFF2B2B2B)
    val OT_BLACK_5 = Color(0xFF3B3B3B)
    val OT_BLACK_6 = Color(0xFF313232)
    val OT_BLACK_7 = Color(0xFF322F34)

// -  White
    val OT_WHITE_1 = Color(0xFFFFFFFF)
    /**
     * The white ramp mostly uses the same alpha codes as the black ramp. A pair such as
     * OT_BLACK_1_8A and OT_WHITE_1_8A therefore has matching opacity, 138/255 or about 0.54, and
     * differs only in colour.
     */
    val OT_WHITE_1_EE = Color(0xEEFFFFFF)
    val OT_WHITE_1_DE = Color(0xDEFFFFFF)
    val OT_WHITE_1_D9 = Color(0xD9FFFFFF)
    val OT_WHITE_1_CC = Color(0xCCFFFFFF)
    val OT_WHITE_1_B3 = Color(0xB3FFFFFF)
    val OT_WHITE_1_B2 = Color(0xB2FFFFFF)
    val OT_WHITE_1_99 = Color(0x99FFFFFF)
    val OT_WHITE_1_8A = Color(0x8AFFFFFF)
    val OT_WHITE_1_88 = Color(0x88FFFFFF)
    val OT_WHITE_1_80 = Color(0x80FFFFFF)
    val OT_WHITE_1_61 = Color(0x61FFFFFF)
    val OT_WHITE_1_5F = Color(0x5FFFFFFF)
    val OT_WHITE_1_54 = Color(0x54FFFFFF)
    val OT_WHITE_1_50 = Color(0x50FFFFFF)
    val OT_WHITE_1_4D = Color(0x4DFFFFFF)
    val OT_WHITE_1_45 = Color(0x45FFFFFF)
    val OT_WHITE_1_42 = Color(0x42FFFFFF)
    val OT_WHITE_1_38 = Color(0x38FFFFFF)
    val OT_WHITE_1_2D = Color(0x2DFFFFFF)
    val OT_WHITE_1_1F = Color(0x1FFFFFFF)
    val OT_WHITE_1_1E = Color(0x1EFFFFFF)
    /**
     * From here the whites are opaque off-whites with their own RGB, not alpha steps of pure
     * white.
     */
    val OT_WHITE_2 = Color(0xFFF6F5F0)
    val OT_WHITE_3 = Color(0xFFEEEFEA)
    val OT_WHITE_4 = Color(0xFFFCFCFC)
    val OT_WHITE_5 = Color(0xFFFAFAFA)
    val OT_WHITE_6 = Color(0xFFE1E0E1)
    val OT_WHITE_7 = Color(0xFFE1E1E1)
    val OT_WHITE_8 = Color(0xFFDCDBD6)

// - Gray
    val OT_GRAY_1 = Color(0xFFBBB9AF)
    val OT_GRAY_2_88 = Color(0x88A19F99)
    val OT_GRAY_2_55 = Color(0x55A19F99)
    /**
     * The RGB is F6F5F0, the same as OT_WHITE_2, so this is that off-white at alpha 0x99 (153/255
     * = 0.60), even though it sits in the grey group.
     */
    val OT_GRAY_3_99 = Color(0x99F6F5F0)
    val OT_GRAY_4 = Color(0xFF4E4D49)
    val OT_GRAY_5_CC = Color(0xCCBBBBBB)
    val OT_GRAY_6 = Color(0xFFD0D0D0)
    val OT_GRAY_7 = Color(0xFFAAAAAA)
    val OT_GRAY_8 = Color(0xFF555555)
    val OT_GRAY_9 = Color(0xFF353535)
    val OT_GRAY_10 = Color(0xFFC6D0D3)
    val OT_GRAY_11 = Color(0xFFB3B3B3)
    val OT_GRAY_12 = Color(0xFF232124)
    val OT_GRAY_13 = Color(0xFFA2A39E)
    val OT_GRAY_14 = Color(0xFF525157)
    val OT_GRAY_15_24 = Color(0x24888888)
    val OT_GRAY_16_24 = Color(0x24AAAAAA)
    val OT_GRAY_17 = Color(0xFF777777)
    val OT_GRAY_17_AA = Color(0xAA777777)
    val OT_GRAY_18 = Color(0xFFE4E2DA)
    val OT_GRAY_19 = Color(0xFF4F4F4F)
    val OT_GRAY_20 = Color(0xFF757575)
    val OT_GRAY_21 = Color(0xFF4E4D40)
    val OT_GRAY_22 = Color(0xFF979292)
    val OT_GRAY_23 = Color(0xFFD1D1D1)
    val OT_GRAY_24 = Color(0xFFE5E2D9)
    val OT_GRAY_25 = Color(0xFFCCCCCC)
    /**
     * This value has alpha 0x26, about 0.15 opacity, although its name has no alpha suffix.
     */
    val OT_GRAY_26 = Color(0x2693928C)
    val OT_GRAY_27 = Color(0xFF454545)

// - Blue
    val OT_BLUE_1 = Color(0xFF4C8FDE)
    val OT_BLUE_2 = Color(0xFF284C5E)
    val OT_BLUE_3 = Color(0xFF6BC1FF)
    /**
     * Alpha 0x00 makes this fully invisible. It keeps OT_BLUE_3's RGB, so the two differ only in
     * opacity.
     */
    val OT_BLUE_3_00 = Color(0x006BC1FF)
    val OT_BLUE_4 = Color(0xFF4A90E2)
    val OT_BLUE_5 = Color(0xFF78B1F3)
    val OT_BLUE_6 = Color(0xFF1B435A)
    val OT_BLUE_7 = Color(0xFF466AA6)
    val OT_BLUE_8 = Color(0xFF375382)
    val OT_BLUE_8_66 = Color(0x66375382)
    val OT_BLUE_9 = Color(0xFF00B3E5)
    val OT_BLUE_10 = Color(0xFF536AB7)
    val OT_BLUE_11 = Color(0xFF085068)
    val OT_BLUE_12 = Color(0xFF1A96E3)
    val OT_BLUE_13 = Color(0xFF377EB1)
    val OT_BLUE_14 = Color(0xFF3375AB)
    val OT_BLUE_15 = Color(0xFF2D587E)
    val OT_BLUE_16 = Color(0xFF4B7499)
    val OT_BLUE_16_66 = Color(0x664B7499)
    val OT_BLUE_17 = Color(0xFF203345)
    val OT_BLUE_18 = Color(0xFF5BC7CA)

// - Red
    val OT_RED_1 = Color(0xFFF9332C)
    val OT_RED_2 = Color(0xFFFF564D)
    val OT_RED_3 = Color(0xFFDE362B)
    val OT_RED_4 = Color(0xFFFF6400)
    val OT_RED_5 = Color(0xFFD92B04)
    val OT_RED_6 = Color(0xFF823753)
    val OT_RED_7 = Color(0xFF9D1F4E)
    val OT_RED_8 = Color(0xFFD1353C)
    val OT_RED_9 = Color(0xFFBF2D37)
    val OT_RED_10 = Color(0xFF9A1C29)
    val OT_RED_11 = Color(0xFF800000)
    val OT_RED_12 = Color(0xFFF44E4E)

// - Yellow
    val OT_YELLOW_1 = Color(0xFFF5A623)
    val OT_YELLOW_2 = Color(0xFFFFD855)

// - Orange
    val OT_ORANGE_1 = Color(0xFFB87131)
    /**
     * This is OT_ORANGE_1's RGB at alpha 0x66, about 0.40 opacity, following the same suffix rule
     * as the greens.
     */
    val OT_ORANGE_1_66 = Color(0x66B87131)
    val OT_ORANGE_2 = Color(0xFFD59860)
    val OT_ORANGE_3 = Color(0xFFFFAE64)
    val OT_ORANGE_4 = Color(0xFFEA964A)
    val OT_ORANGE_5 = Color(0xFFCC7F39)
    val OT_ORANGE_6 = Color(0xFFD97140)
    val OT_ORANGE_7 = Color(0xFFE98759)
    val OT_ORANGE_8 = Color(0xFFFFBA34)

// - Purple
    val OT_PURPLE_1 = Color(0xFF6B38DD)
    val OT_PURPLE_2 = Color(0xFF413782)
    val OT_PURPLE_3 = Color(0xFF6762B4)
    val OT_PURPLE_4 = Color(0xFF726E98)
    val OT_PURPLE_5 = Color(0xFF958FFF)
    val OT_PURPLE_6 = Color(0xFFBD6DD7)

    /**
     * All four bytes are zero, so this is invisible black. It differs from OT_BLUE_3_00 only in
     * the RGB it stores.
     */
    val OT_TRANSPARENT = Color(0x00000000)
}
