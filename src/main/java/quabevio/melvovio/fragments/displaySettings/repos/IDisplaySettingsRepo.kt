/*
 * Declares the display-settings contract: two observable streams, setters for font size, face,
 * theme and scroll mode, and a suspending lookup of every selectable font as a name paired with
 * its typeface.
 */
package quabevio.melvovio.fragments.displaySettings.repos

import android.graphics.Typeface

import quabevio.melvovio.util.ReadingModeThemeEnum

import kotlinx.coroutines.flow.Flow

interface IDisplaySettingsRepo {
    data class FontModel(
        val displayName: String,
        val typeface: Typeface,
    )

    val isVerticalScrolling: Flow<Boolean>
    val activeFont: Flow<FontModel>

    fun increaseFontSize()
    fun decreaseFontSize()
    fun setActiveTheme(theme: ReadingModeThemeEnum)
    fun setActiveFont(typeface: FontModel)
    fun setVerticalScrolling(isScrolling: Boolean)

    suspend fun getFontList(): List<FontModel>
}
