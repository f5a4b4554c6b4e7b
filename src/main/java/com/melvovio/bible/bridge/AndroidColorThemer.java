/*
 * Resolves highlight colors by id for the reader. It picks between per-theme color maps from the
 * reading-mode utilities and the settings manager. The two-argument lookup decides by the theme id
 * passed in, the one-argument lookup uses the current reading mode, and the default lookup reads
 * the default theme's map. Every map lookup goes through one private helper that fetches a theme's
 * map and indexes it by color id.
 */
package com.melvovio.bible.bridge;

import core.otReader.readerSettings.otColorThemer;

import java.util.Map;

import unnamed.SettingsManager;
import unnamed.HighlightColor;

public class AndroidColorThemer extends otColorThemer {

    /**
     * Example: passing the night theme's id reads the night map. Passing any id other than black
     * or night, such as the default theme's, skips the maps and asks the settings manager with a
     * null first argument.
     */
    public HighlightColor GetColorForId(int id, int currentReadingThemeId) {
        int eNightId = quabevio.melvovio.util.ReadingModeThemeEnum.NIGHT_THEME.getId();
        // Black and night themes use the reading-mode map for the passed theme id; every other
        // theme goes to the settings manager.
        if(currentReadingThemeId == quabevio.melvovio.util.ReadingModeThemeEnum.BLACK_THEME.getId()
                || currentReadingThemeId == eNightId) {
            return _getColorForIdFromTheme(id, currentReadingThemeId == eNightId
                    ? quabevio.melvovio.util.ReadingModeThemeEnum.NIGHT_THEME
                    : quabevio.melvovio.util.ReadingModeThemeEnum.BLACK_THEME);
        }

        return SettingsManager.getInstance().resolveColor(null, id);
    }

    @Override
    public HighlightColor GetColorForId(int id) {
        quabevio.melvovio.util.ReadingModeUtils utils = quabevio.melvovio.util.ReadingModeUtils.Companion.getInstance();
        // Unlike the two-argument form, every reading mode here, including black and night, is
        // resolved from its map and never from the settings manager.
        return _getColorForIdFromTheme(id, utils.getReadingMode().getValue());
    }

    private HighlightColor _getColorForIdFromTheme(int id, quabevio.melvovio.util.ReadingModeThemeEnum readingModeThemeEnum) {
        quabevio.melvovio.util.ReadingModeUtils utils = quabevio.melvovio.util.ReadingModeUtils.Companion.getInstance();
        android.util.SparseArray<HighlightColor> map = utils.getMapForReadingMode(readingModeThemeEnum);

        // Returns null when the id has no entry in the map.
        return map.get(id);
    }

    @Override
    public HighlightColor GetDefaultColorForId(int id) {
        return _getColorForIdFromTheme(id, quabevio.melvovio.util.ReadingModeThemeEnum.DEFAULT_THEME);
    }

    @Override
    public boolean IsUsingDefaultColorTheme() {
        quabevio.melvovio.util.ReadingModeUtils utils = quabevio.melvovio.util.ReadingModeUtils.Companion.getInstance();
        // The current mode's value is compared by identity, which is exact for enum constants.
        return utils.getReadingMode().getValue() ==  quabevio.melvovio.util.ReadingModeThemeEnum.DEFAULT_THEME;
    }
}
