/*
 * Exposes the annotation updater's progress to observers as a read-only state flow. When the view
 * model is created, it collects the repository's count flow on the IO dispatcher. For each count,
 * it asks the repository whether the updater is running and merges both values into the state.
 * Both fields stay null until the first count arrives.
 */
package quabevio.melvovio.fragments.help.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.help.repos.AnnotationUpdaterRepo
import quabevio.melvovio.fragments.help.stateModels.AnnotationUpdaterStateModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AnnotationUpdaterViewModel : ViewModel() {

    private val updaterRepo = AnnotationUpdaterRepo()

    private val _updaterStateModel = MutableStateFlow (
        AnnotationUpdaterStateModel(
            annotationsLeftToUpdate = null,
            annotationUpdaterWorking = null
        )
    )
    val updateStateModel : StateFlow<AnnotationUpdaterStateModel> = _updaterStateModel.asStateFlow()

    init {

        viewModelScope.launch (Dispatchers.IO) {

            // collectLatest abandons an unfinished handling of one count when a newer count
            // arrives.
            updaterRepo.getUpdateCount().collectLatest{
                val isWorking = updaterRepo.isAnnotationUpdaterCurrentlyWorking()
                updateStateModel(annotationsLeftToUpdate = it, annotationUpdaterWorking = isWorking)
            }
        }

    }

    private fun updateStateModel(annotationsLeftToUpdate: Int? = null, annotationUpdaterWorking : Boolean? = null){
        // update applies the lambda atomically, even with concurrent writers. A null argument
        // keeps the old field, so a state of (5, true) updated with (null, false) becomes (5,
        // false). Fields can never be reset to null through this method.
        _updaterStateModel.update{ oldValue ->
            oldValue.copy(
                annotationsLeftToUpdate = annotationsLeftToUpdate ?: oldValue.annotationsLeftToUpdate,
                annotationUpdaterWorking = annotationUpdaterWorking ?: oldValue.annotationUpdaterWorking
            )
        }
    }

}
