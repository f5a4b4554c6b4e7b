/*
 * Maps each reading-mode theme to a shape palette; the other three copy the classic one unchanged,
 * so every theme yields someProperty = 1.
 */
@file:JvmName("QuabeVioShapesKt")

package quabevio.melvovio.themes.shapeData

import quabevio.melvovio.util.ReadingModeThemeEnum

private val ClassicTheme: QuabeVioShapes =
    QuabeVioShapes(
        someProperty = 1
    )

private val DefaultTheme =
    ClassicTheme.copy(
    )

private val DarkTheme =
    ClassicTheme.copy(
    )
private val BlackTheme =
    DarkTheme.copy(
    )

/**
 * The when has no else branch, so adding an enum constant fails compilation until it gets a branch
 * here.
 */
fun getShapePalette(curAppTheme: ReadingModeThemeEnum) : QuabeVioShapes {
    return when (curAppTheme) {
        ReadingModeThemeEnum.CLASSIC_THEME -> ClassicTheme
        ReadingModeThemeEnum.DEFAULT_THEME -> DefaultTheme
        ReadingModeThemeEnum.NIGHT_THEME -> DarkTheme
        ReadingModeThemeEnum.BLACK_THEME -> BlackTheme
    }
}
