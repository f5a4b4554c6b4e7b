/*
 * Maps stored integer theme ids to the four reading themes, and classifies the themes as dark or
 * light.
 */
package quabevio.melvovio.util

enum class ReadingModeThemeEnum(val id: Int) {
    DEFAULT_THEME(0),
    NIGHT_THEME(1),
    BLACK_THEME(2),
    CLASSIC_THEME(3);

    companion object {
        /**
         * Any id outside 0 to 3, such as 7 or -1, falls back to DEFAULT_THEME, so an unknown
         * stored value never throws.
         */
        fun getThemeFromId(id: Int): ReadingModeThemeEnum {
            return when (id) {
                DEFAULT_THEME.id -> DEFAULT_THEME
                NIGHT_THEME.id -> NIGHT_THEME
                BLACK_THEME.id -> BLACK_THEME
                CLASSIC_THEME.id -> CLASSIC_THEME
                else -> DEFAULT_THEME
            }
        }

        fun isDarkTheme(themeEnum: ReadingModeThemeEnum): Boolean {
            return themeEnum == NIGHT_THEME || themeEnum == BLACK_THEME
        }
    }
}
