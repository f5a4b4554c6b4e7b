/*
 * Open-popup event with no target. The size preference is MAX_SIZE when the caller leaves it out.
 */
package quabevio.melvovio.fragments.main.data

import quabevio.melvovio.fragments.reader.view.popups.PopupSizePreferenceEnum

class OpenMainViewPopup(
    override val startingRoute: String,
    override val launchedFromWindowId: Int,
    override val popupSizePreference: PopupSizePreferenceEnum = PopupSizePreferenceEnum.MAX_SIZE
): IOpenMainViewPopup()
