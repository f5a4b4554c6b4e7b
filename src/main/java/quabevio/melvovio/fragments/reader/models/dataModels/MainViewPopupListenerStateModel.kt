/*
 * Popup state: visibility, untyped payload, launching window id, and callbacks for dismissal and
 * for receiving a navigation controller.
 */
package quabevio.melvovio.fragments.reader.models.dataModels

import androidx.navigation.NavHostController

data class MainViewPopupListenerStateModel(
    val showPopup: Boolean,
    val data:Any?,
    val launchedFromWindowId:Int,
    val onDismissPopup:() -> Unit,
    val onUpdateNavController: (NavHostController) -> Unit
)
