/*
 * Open-popup event that points at a target, given either as an Offset or as a Rect in dp. Only the
 * two secondary constructors are public, and each one sets exactly one of the two. getTargetOffset
 * returns the offset as it is, or turns the rect into window pixels using the density and the
 * position of the web view that BibleWebViewRepo holds for launchedFromWindowId.
 */
package quabevio.melvovio.fragments.main.data

import android.graphics.Rect

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.Density

import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import quabevio.melvovio.fragments.reader.view.popups.PopupPlacementEnum
import quabevio.melvovio.fragments.reader.view.popups.PopupSizePreferenceEnum

/**
 * The target is either a fixed [Offset] or an [android.graphics.Rect] (in dp) whose center,
 * translated by the launching web view's window position, is used as the target.
 */
class OpenMainViewPopupPointingToTarget private constructor(
    override val startingRoute: String,
    override val launchedFromWindowId: Int,
    override val popupSizePreference: PopupSizePreferenceEnum,
): IOpenMainViewPopupWithTarget() {

    private var rect: Rect? = null
    private var offset: Offset? = null

    constructor(
        startingRoute: String,
        launchedFromWindowId: Int,
        rect: Rect,
        popupSizePreference: PopupSizePreferenceEnum = PopupSizePreferenceEnum.MAX_SIZE,
    ): this(startingRoute, launchedFromWindowId, popupSizePreference) {
        this.rect = rect
    }

    constructor(
        startingRoute: String,
        launchedFromWindowId: Int,
        offset: Offset,
        optPopupPlacementEnum: PopupPlacementEnum = PopupPlacementEnum.UNKNOWN,
        popupSizePreference: PopupSizePreferenceEnum = PopupSizePreferenceEnum.MAX_SIZE,
    ): this(startingRoute, launchedFromWindowId, popupSizePreference) {
        this.offset = offset
        // The placement property's initializer runs in the primary constructor before this body,
        // so this value is kept. The rect constructor leaves the placement at UNKNOWN.
        this.optPopupPlacementEnum = optPopupPlacementEnum
    }

    override var optPopupPlacementEnum: PopupPlacementEnum = PopupPlacementEnum.UNKNOWN

    override fun getTargetOffset(density: Density): Offset {
        val offset = this.offset
        return if (offset != null) {
            offset
        } else if (rect != null) {
            val webViewDataModelStateFlow = BibleWebViewRepo.getWebViewDataForWindowId(launchedFromWindowId)

            // The web view's window position is only read from an attached layout. With no web
            // view, no coordinates or a detached layout, the rect stays relative to the window
            // origin.
            val topLevelOffset = if (webViewDataModelStateFlow?.value?.layoutCoordinates?.isAttached == true) {
                webViewDataModelStateFlow.value.layoutCoordinates?.positionInWindow() ?: Offset.Zero
            } else {
                Offset.Zero
            }

            // Converts dp to pixels: a left edge of 10 at density 2.5 becomes 25f.
            val rectInPixels = androidx.compose.ui.geometry.Rect(
                left = rect!!.left.toFloat() * density.density,
                right = rect!!.right.toFloat() * density.density,
                top = rect!!.top.toFloat() * density.density,
                bottom = rect!!.bottom.toFloat() * density.density,
            )

            // Shifts the rect by the web view's position and takes its center: a pixel rect
            // spanning 0..100 by 0..40, shifted by (0, 200), gives (50, 220).
            rectInPixels.translate(topLevelOffset).center
        } else {
            Offset.Zero
        }
    }
}
