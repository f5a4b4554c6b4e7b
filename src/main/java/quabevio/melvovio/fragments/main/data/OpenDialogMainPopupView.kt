/*
 * Open-popup event with no target and no defaults: the caller must give all three fields,
 * including the size preference.
 */
package quabevio.melvovio.fragments.main.data

import quabevio.melvovio.fragments.reader.view.popups.PopupSizePreferenceEnum

class OpenDialogMainPopupView(
    override val startingRoute: String,
    override val launchedFromWindowId: Int,
    override val popupSizePreference: PopupSizePreferenceEnum,
): IOpenMainViewPopup()
