/*
 * Snapshot of current settings plus callbacks for the toggle, a chosen hour and minute, and a
 * translation id.
 */
package quabevio.melvovio.fragments.vvotd.stateModels

data class VOTDSettingsStateModel(
    val votdEnabled: Boolean,
    val hourOfDay: Int,
    val minuteOfHour: Int,
    val selectedTranslation: Int,
    val onVOTDChecked: (Boolean) -> Unit,
    val onVOTDTimeSelected: (Int, Int) -> Unit,
    val onTranslationSelected: (Int) -> Unit,
)
