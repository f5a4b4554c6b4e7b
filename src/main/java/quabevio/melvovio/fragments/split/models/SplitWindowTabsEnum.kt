/*
 * Defines the split window's four tabs, each pairing a numeric id, a title string resource, a
 * composable icon lookup, a navigation route and an analytics label. getTabList returns the tabs
 * in a fixed order. getTabFromId turns a stored id back into a tab and falls back to
 * RESOURCE_GUIDE for any id it does not know.
 */
package quabevio.melvovio.fragments.split.models

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable

import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

/** Enum list of various tabs in split window. */
enum class SplitWindowTabsEnum(
    val id: Int,
    @StringRes
    val nameResource: Int,
    val iconResource: @Composable () -> Int,
    val route: String,
    val analyticsName: String,
) {
    /**
     * Ids run from 0 to 3 in declaration order. The icon lambda is composable, so the theme icon
     * can only be read while composing.
     */
    RESOURCE_GUIDE(
        id = 0,
        nameResource = R.string.split_tab_rg_text,
        iconResource = { QuabeVioTheme.icons.otResourceGuideTab },
        route = "resource_guide_tab",
        analyticsName = "resource_guide",
    ),
    PARALLEL(
        id = 1,
        nameResource = R.string.split_tab_parallel_text,
        iconResource = { QuabeVioTheme.icons.otParallelTab },
        route = "parallel_tab",
        analyticsName = "parallel",
    ),
    NOTES(
        id = 2,
        nameResource = R.string.split_tab_notes_text,
        iconResource = { QuabeVioTheme.icons.otNotesTab },
        route = "notes_tab",
        analyticsName = "notes",
    ),
    LOOKUP(
        id = 3,
        nameResource = R.string.split_tab_lookup_text,
        iconResource = { QuabeVioTheme.icons.otLookupTab },
        route = "lookup_tab",
        analyticsName = "lookup",
    );

    companion object {
        /**
         * The order here is written out explicitly, so it does not depend on the enum's
         * declaration order, although the two currently match.
         */
        fun getTabList(): List<SplitWindowTabsEnum> {
            return listOf(
                RESOURCE_GUIDE,
                PARALLEL,
                NOTES,
                LOOKUP,
            )
        }

        /**
         * The id is matched against each entry's id field, so id 2 gives NOTES.
         */
        fun getTabFromId(id: Int): SplitWindowTabsEnum {
            return when (id) {
                RESOURCE_GUIDE.id -> {
                    RESOURCE_GUIDE
                }
                PARALLEL.id -> {
                    PARALLEL
                }
                NOTES.id -> {
                    NOTES
                }
                LOOKUP.id -> {
                    LOOKUP
                }
                else -> {
                    // Out-of-range ids such as 7 or -1 land here and give the first tab, not an
                    // error.
                    RESOURCE_GUIDE
                }
            }
        }
    }
}
