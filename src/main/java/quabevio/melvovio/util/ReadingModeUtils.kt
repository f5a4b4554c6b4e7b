/*
 * Keeps the current reading theme as a single shared instance, publishes it as a StateFlow, and
 * turns each theme into a style resource and a table of default display colours. On construction,
 * the starting theme is read from default shared preferences, and the system night mode decides
 * whether the light or the dark slot is used. Four colour tables are then built by reading colour
 * attributes from each theme style. setReadingMode updates the flow and writes the id back to the
 * matching slot. It then posts a "ThemeChanged" notification, switches the AppCompat night mode
 * and the main activity's theme, and finally posts a ReadingModeEvent on ReadingModeBus.
 */
package quabevio.melvovio.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.SparseArray

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.events.ReadingModeEvent
import quabevio.melvovio.util.events.ReadingModeBus

import com.google.common.primitives.Ints

import core.otFoundation.application.otNotificationCenter

import java.util.Arrays

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import unnamed.HighlightColor

/**
 * The private constructor leaves getInstance as the only way to obtain an instance from outside
 * the class.
 */
class ReadingModeUtils private constructor() {
    
    /**
     * This initializer runs before the init block, so the starting theme is read from preferences
     * before any colour table exists.
     */
    private val _readingMode = MutableStateFlow(readingModeFromPreferences())
    val readingMode: StateFlow<ReadingModeThemeEnum> = _readingMode.asStateFlow()
    
    private fun readingModeFromPreferences(): ReadingModeThemeEnum {
        val context = QuabeVioApplication.getInstance()
        // Masking uiMode keeps only the night bits, which gives UI_MODE_NIGHT_YES,
        // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        
        // Light and dark choices are stored under separate keys, so a user can keep CLASSIC_THEME
        // by day and BLACK_THEME at night; with nothing saved, night yields NIGHT_THEME and day
        // yields DEFAULT_THEME.
        val currentThemeId = when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_YES -> {
                prefs.getInt(CHOSEN_DARK_THEME, ReadingModeThemeEnum.NIGHT_THEME.id)
            }
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                prefs.getInt(CHOSEN_LIGHT_THEME, ReadingModeThemeEnum.DEFAULT_THEME.id)
            }
            else -> -1
        }
        
        // Unknown night mode: fall back to the legacy single theme setting
        return if (currentThemeId == -1) {
            val legacyId = prefs.getInt(legacy_OT_DATA_otDisplaySettings_CurrentThemeID, 
                ReadingModeThemeEnum.DEFAULT_THEME.id)
            ReadingModeThemeEnum.getThemeFromId(legacyId)
        } else {
            ReadingModeThemeEnum.getThemeFromId(currentThemeId)
        }
    }
    
    /**
     * Each theme's map holds the default colours of its own style.
     */
    fun getMapForReadingMode(themeEnum: ReadingModeThemeEnum = readingMode.value): SparseArray<HighlightColor> {
        return when (themeEnum) {
            ReadingModeThemeEnum.NIGHT_THEME -> NIGHT_MAP
            ReadingModeThemeEnum.BLACK_THEME -> BLACK_MAP
            ReadingModeThemeEnum.CLASSIC_THEME -> CLASSIC_MAP
            else -> DAY_MAP
        }
    }
    
    /**
     * As a when expression over the enum it must stay exhaustive, so a new theme will not compile
     * until it gets a style here.
     */
    fun getThemeResId(): Int {
        return when (readingMode.value) {
            ReadingModeThemeEnum.NIGHT_THEME -> R.style.Night
            ReadingModeThemeEnum.BLACK_THEME -> R.style.Black
            ReadingModeThemeEnum.CLASSIC_THEME -> R.style.Classic
            ReadingModeThemeEnum.DEFAULT_THEME -> R.style.Day
        }
    }
    
    fun isDarkMode(): Boolean {
        val currentMode = readingMode.value
        return currentMode == ReadingModeThemeEnum.NIGHT_THEME || 
               currentMode == ReadingModeThemeEnum.BLACK_THEME
    }
    
    /**
     * The flow is set first, so readingMode.value already returns the new theme while the
     * preference write, notification and style changes below run.
     */
    fun setReadingMode(themeEnum: ReadingModeThemeEnum) {
        _readingMode.value = themeEnum
        val context = QuabeVioApplication.getInstance()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        
        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // The id is stored under the key that readingModeFromPreferences reads for the same night
        // mode, so a theme chosen while the system is dark is restored only when it is dark again.
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_YES -> {
                editor.putInt(CHOSEN_DARK_THEME, themeEnum.id)
            }
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                editor.putInt(CHOSEN_LIGHT_THEME, themeEnum.id)
            }
            else -> {
                editor.putInt(legacy_OT_DATA_otDisplaySettings_CurrentThemeID, themeEnum.id)
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in this process already sees the new id.
        editor.apply()
        
        // The notification carries no object, so receivers must read readingMode to learn which
        // theme was chosen.
        otNotificationCenter.Instance().PostNotification(null, "ThemeChanged")
        
        // Classic and default force AppCompat light mode, while night and black force dark mode;
        // setTheme on the activity affects only views inflated after this call.
        when (themeEnum) {
            ReadingModeThemeEnum.CLASSIC_THEME -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                ActivityManager.Instance().GetAsQuabeVioMainActivity().setTheme(R.style.Classic)
            }
            ReadingModeThemeEnum.DEFAULT_THEME -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                ActivityManager.Instance().GetAsQuabeVioMainActivity().setTheme(R.style.Day)
            }
            ReadingModeThemeEnum.NIGHT_THEME -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                ActivityManager.Instance().GetAsQuabeVioMainActivity().setTheme(R.style.Night)
            }
            ReadingModeThemeEnum.BLACK_THEME -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                ActivityManager.Instance().GetAsQuabeVioMainActivity().setTheme(R.style.Black)
            }
        }
        
        // The event is posted last, after storage, night mode and theme are set, and carries the
        // numeric id rather than the enum.
        ReadingModeBus.getDefault().post(ReadingModeEvent(themeEnum.id))
    }
    
    companion object {
        private const val legacy_OT_DATA_otDisplaySettings_CurrentThemeID = "OT_DATA_otDisplaySettings_CurrentThemeID"
        private const val CHOSEN_LIGHT_THEME = "CHOSEN_LIGHT_THEME"
        private const val CHOSEN_DARK_THEME = "CHOSEN_DARK_THEME"
        
        private var mInstance: ReadingModeUtils? = null
        
        /**
         * createMapWithTheme sorts only a copy, so this array keeps its order for pairing with
         * mSettingIds, and the two arrays must keep equal length.
         */
        val mAttributeIds = intArrayOf(
            R.attr.OT_DATA_otColorValues_mainBackColor,
            R.attr.OT_DATA_otColorValues_mainForeColor,
            R.attr.OT_DATA_otColorValues_wordsOfJesus,
            R.attr.OT_DATA_otColorValues_strongsColor,
            R.attr.OT_DATA_otColorValues_verseNumberColor,
            R.attr.OT_DATA_otColorValues_footnoteRenderColor,
            R.attr.OT_DATA_otColorValues_hyperlinkUnderline,
            R.attr.OT_DATA_otColorValues_win2BackColor,
            R.attr.OT_DATA_otColorValues_win2ForeColor,
            R.attr.OT_DATA_otColorValues_win2WordsOfJesus,
            R.attr.OT_DATA_otColorValues_win2StrongsColor,
            R.attr.OT_DATA_otColorValues_win2VerseNumberColor,
            R.attr.OT_DATA_otColorValues_win2FootnoteRenderColor,
            R.attr.OT_DATA_otColorValues_win2HyperlinkUnderline,
            R.attr.OT_DATA_otColorValues_popupBackColor,
            R.attr.OT_DATA_otColorValues_popupForeColor,
            R.attr.OT_DATA_otColorValues_popupWordsOfJesus,
            R.attr.OT_DATA_otColorValues_popupStrongsColor,
            R.attr.OT_DATA_otColorValues_popupVerseNumberColor,
            R.attr.OT_DATA_otColorValues_popupFootnoteRenderColor,
            R.attr.OT_DATA_otColorValues_popupHyperlinkUnderline,
            R.attr.OT_DATA_otColorValues_floatingWinBackColor,
            R.attr.OT_DATA_otColorValues_floatingWinForeColor,
            R.attr.OT_DATA_otColorValues_floatingWordsOfJesus,
            R.attr.OT_DATA_otColorValues_floatingStrongsColor,
            R.attr.OT_DATA_otColorValues_floatingWinVerseNumberColor,
            R.attr.OT_DATA_otColorValues_floatingWinFootnoteRenderColor,
            R.attr.OT_DATA_otColorValues_floatingWinHyperlinkUnderline,
            R.attr.OT_DATA_otColorValues_searchResultMatchBackground,
            R.attr.OT_DATA_otColorValues_notesForeColor,
            R.attr.OT_DATA_otColorValues_notesBackColor,
            R.attr.OT_DATA_otColorValues_resourceGuideForeColor,
            R.attr.OT_DATA_otColorValues_resourceGuideBackColor,
            R.attr.OT_DATA_otColorValues_dailyReadingButtonBackground,
            R.attr.OT_DATA_otColorValues_dailyReadingButtonForeground,
            R.attr.OT_DATA_otColorValues_dailyReadingBtnPressedBackground
        )
        
        // Display setting ids, index-aligned with mAttributeIds
        val mSettingIds = intArrayOf(
            402, 401, 409, 408, 403, 404, 421, 410, 411, 412, 413, 414, 415, 422, 406, 407, 416,
            417, 418, 419, 423, 443, 442, 447, 446, 444, 445, 448, 405, 449, 450, 451, 452, 461, 462, 463
        )
        
        /**
         * Assigned by the init block each time an instance is constructed; they are only read
         * through getMapForReadingMode, which needs an instance, so they are set before use.
         */
        private lateinit var NIGHT_MAP: SparseArray<HighlightColor>
        private lateinit var BLACK_MAP: SparseArray<HighlightColor>
        private lateinit var DAY_MAP: SparseArray<HighlightColor>
        private lateinit var CLASSIC_MAP: SparseArray<HighlightColor>
        
        /**
         * The first call constructs the instance, which reads the stored theme and builds all four
         * colour tables; later calls return the same object.
         */
        fun getInstance(): ReadingModeUtils {
            if (mInstance == null) {
                mInstance = ReadingModeUtils()
            }
            return mInstance!!
        }
    }
    
    /**
     * Builds one colour table per style from the application context; each table maps setting ids
     * to that style's colours.
     */
    init {
        val nightMap = createMapWithTheme(QuabeVioApplication.getInstance(), R.style.Night)
        NIGHT_MAP = nightMap
        
        val blackMap = createMapWithTheme(QuabeVioApplication.getInstance(), R.style.Black)
        BLACK_MAP = blackMap
        
        val dayMap = createMapWithTheme(QuabeVioApplication.getInstance(), R.style.Day)
        DAY_MAP = dayMap
        
        val classicMap = createMapWithTheme(QuabeVioApplication.getInstance(), R.style.Classic)
        CLASSIC_MAP = classicMap
    }
    
    private fun createMapWithTheme(context: Context, themeId: Int): SparseArray<HighlightColor> {
        val map = SparseArray<HighlightColor>()
        // obtainStyledAttributes expects the attribute ids in ascending order
        val attributeIds = mAttributeIds.copyOf()
        Arrays.sort(attributeIds)
        val typedArray = context.obtainStyledAttributes(themeId, attributeIds)
        
        for (i in attributeIds.indices) {
            // An attribute the style leaves undefined yields 0, which becomes HighlightColor(0, 0,
            // 0); alpha is dropped because only red, green and blue are kept.
            val attributeId = typedArray.getColor(i, 0)
            val color = HighlightColor(
                Color.red(attributeId),
                Color.green(attributeId),
                Color.blue(attributeId)
            )
            // Position i follows sorted order, so the attribute is looked up in the unsorted
            // array: if mainForeColor sorted first, i is 0, attrIdIndex is 1, and its colour is
            // stored under 401.
            val attrIdIndex = Ints.indexOf(mAttributeIds, attributeIds[i])
            map.put(mSettingIds[attrIdIndex], color)
        }
        
        // Recycling hands the TypedArray back for reuse, so it must not be read after this point.
        typedArray.recycle()
        return map
    }
}
