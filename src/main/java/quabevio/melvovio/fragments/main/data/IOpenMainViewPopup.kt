/*
 * Common base for open-popup events: each gives a starting route, the id of the launching window,
 * and a size preference.
 */
package quabevio.melvovio.fragments.main.data

import quabevio.melvovio.fragments.reader.view.popups.PopupSizePreferenceEnum

abstract class IOpenMainViewPopup: IOpenMainViewPopupEvents {
    abstract val startingRoute: String
    abstract val launchedFromWindowId: Int
    abstract val popupSizePreference: PopupSizePreferenceEnum
}
