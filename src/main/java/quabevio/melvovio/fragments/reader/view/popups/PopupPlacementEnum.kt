package quabevio.melvovio.fragments.reader.view.popups

/**
 * Current popup placements relative to target position
 */
enum class PopupPlacementEnum {
    ABOVE_POINTING_DOWN,
    BELOW_POINTING_UP,
    RIGHT_POINTING_LEFT,
    LEFT_POINTING_RIGHT,
    /**
     * Not handled by PopupCalculations; asking it for this placement throws.
     */
    CENTER,
    /**
     * Means no request, so the larger side is chosen automatically.
     */
    UNKNOWN
}
