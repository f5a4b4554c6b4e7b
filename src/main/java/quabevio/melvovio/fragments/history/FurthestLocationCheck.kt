package quabevio.melvovio.fragments.history

import quabevio.melvovio.util.ActivityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.SettingsManager

/**
 * Checks whether a further read location exists for the last opened product.
 * If so, shows the furthest location dialog from the main thread via coroutine.
 */
internal fun checkFurthestLocation(scope: CoroutineScope) {
    val settingsManager = SettingsManager.getInstance()
    // Setting 1316 defaults to true, so the check runs unless false was explicitly stored.
    if (!settingsManager.readBool(1316, true))
        return

    val furtherLocation = FurthestReadLocationUtil.getFurtherLocation(
        FurthestReadLocationUtil.lastOpenedProductId
    )
    if (furtherLocation != null) {
        // Only the dialog is dispatched to Main; the location lookup runs on the calling thread.
        scope.launch(Dispatchers.Main) {
            val mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
            if (mainActivity != null) {
                FurthestReadLocationUtil.showFurthestLocationDialog(mainActivity, furtherLocation)
            }
        }
    }
}
