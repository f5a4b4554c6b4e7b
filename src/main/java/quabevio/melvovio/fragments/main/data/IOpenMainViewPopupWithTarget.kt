/*
 * Open-popup event that also points at a spot on screen. getTargetOffset turns the target into an
 * Offset using the given Density, and the placement is a var, so it can change after creation.
 */
package quabevio.melvovio.fragments.main.data

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density

import quabevio.melvovio.fragments.reader.view.popups.PopupPlacementEnum

abstract class IOpenMainViewPopupWithTarget: IOpenMainViewPopup() {
    abstract override val startingRoute: String
    abstract var optPopupPlacementEnum: PopupPlacementEnum
    abstract fun getTargetOffset(density: Density): Offset
}
