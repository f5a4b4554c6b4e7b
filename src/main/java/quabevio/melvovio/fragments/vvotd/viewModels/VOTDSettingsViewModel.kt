/*
 * Holds the verse-of-the-day settings screen state in a StateFlow, seeded from VOTDRepo and
 * carrying three callbacks that the UI invokes. Each callback first writes the change to VOTDRepo,
 * then schedules or cancels the daily verse where it applies, and finally copies only the changed
 * fields into the state. The UI reads values and handlers from the same state object.
 */
package quabevio.melvovio.fragments.vvotd.viewModels

import androidx.lifecycle.ViewModel

import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo
import quabevio.melvovio.fragments.vvotd.stateModels.VOTDSettingsStateModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class VOTDSettingsViewModel :
    ViewModel() {

    /**
     * Read from the repo once, at construction. After that, only the three handlers below change
     * this state. The handlers travel inside the state model, so the UI can call them without
     * holding the view model.
     */
    private val _votdSettingStateModel =
        MutableStateFlow(
            VOTDSettingsStateModel(
                VOTDRepo.getVOTDEnabled(),
                VOTDRepo.getHourOfDayForVOTD(),
                VOTDRepo.getMinuteOfHourForVOTD(),
                VOTDRepo.getVOTDTranslation(),
                ::onVOTDChecked,
                ::onVOTDTimeSelected,
                ::onTranslationSelected
            )
        )
    val votdSettingStateModel: StateFlow<VOTDSettingsStateModel> =
        _votdSettingStateModel.asStateFlow()

    private fun onTranslationSelected(votdTranslation: Int) {
        VOTDRepo.setVOTDTranslation(votdTranslation)
        updateSettingStateModel(selectedTranslation = votdTranslation)
    }

    /**
     * Turning the setting on calls scheduleVOTD and turning it off calls cancelVOTD. Both happen
     * after the flag is persisted and before the state changes.
     */
    private fun onVOTDChecked(enabled: Boolean) {
        VOTDRepo.setVOTDEnabled(enabled)
        if (enabled) {
            VOTDRepo.scheduleVOTD()
        } else {
            VOTDRepo.cancelVOTD()
        }
        updateSettingStateModel(votdEnabled = enabled)
    }

    /**
     * Both time parts are stored, and scheduleVOTD is called whatever the enabled flag is.
     */
    private fun onVOTDTimeSelected(hourOfDay: Int, minuteOfHour: Int) {
        VOTDRepo.setHourOfDayForVOTD(hourOfDay)
        VOTDRepo.setMinuteOfHourForVOTD(minuteOfHour)
        VOTDRepo.scheduleVOTD()
        updateSettingStateModel(hourOfDay = hourOfDay, minuteOfHour = minuteOfHour)
    }

    /**
     * A null argument keeps the current value, so callers pass only what changed. For example,
     * hourOfDay = 7 and minuteOfHour = 30 leave the enabled flag and translation untouched. update
     * applies the copy against the latest state.
     */
    private fun updateSettingStateModel(
        votdEnabled: Boolean? = null,
        hourOfDay: Int? = null,
        minuteOfHour: Int? = null,
        selectedTranslation: Int? = null
    ) {
        _votdSettingStateModel.update { currentState ->
            currentState.copy(
                votdEnabled = votdEnabled ?: currentState.votdEnabled,
                hourOfDay = hourOfDay ?: currentState.hourOfDay,
                minuteOfHour = minuteOfHour ?: currentState.minuteOfHour,
                selectedTranslation = selectedTranslation ?: currentState.selectedTranslation
            )
        }
    }

}
