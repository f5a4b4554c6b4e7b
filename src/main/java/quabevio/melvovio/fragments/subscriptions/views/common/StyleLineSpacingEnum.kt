/*
 * Pairs each line-spacing choice with a float spacing value; zero means none.
 */
package quabevio.melvovio.fragments.subscriptions.views.common

enum class StyleLineSpacingEnum(val spSpacing: Float) {
    NO_SPACING(0f),
    SPACING(25f)
}
