/*
 * Creates, updates, deletes and looks up highlighters through the AnnotationManager singleton, and
 * converts between Compose colors and HighlightColor. A highlighter stores only red, green and
 * blue. For display, the alpha is derived from the stored intensity, e.g. intensity 50 gives
 * (0.3*0.5+0.7)*255 = 216.75, truncated to 216.
 */
package quabevio.melvovio.fragments.annotations.repo

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import unnamed.AnnotationManager
import unnamed.Annotation
import unnamed.HighlightColor
import unnamed.Highlighter
import unnamed.OtString

object HighlighterRepo {

    /**
     * Updates oldHighlighter in place when given, otherwise a new one made by createColor.
     * All fields are overwritten, then saved once.
     */
    fun createOrUpdateHighlighterWithValues(
        oldHighlighter: Highlighter?,
        name: String,
        brushType: Int,
        intensity: Long,
        thickness: Long,
        color: Color
    ) {
        (oldHighlighter ?: AnnotationManager.getInstance().createColor(
            OtString(name)
        )).also {

            it.putStringAtColumnNamed("name",OtString(name))
            it.setHighlightType(brushType.toLong())
            it.putInt64AtColumnNamed("intensity",intensity)
            it.setPenThickness(thickness)

            // The color's alpha is dropped here; only the three channels are written.
            getOtColorFromComposeColor(color).let { otColor ->
                it.setRed(otColor.red.toLong())
                it.setGreen(otColor.green.toLong())
                it.setBlue(otColor.blue.toLong())
            }
        }.Save()

    }

    fun deleteHighlighter(highlighter: Highlighter) {
        AnnotationManager.getInstance().deleteColor(
            highlighter
        )
    }

    /**
     * Items that are not Highlighter instances are dropped.
     */
    fun getAllHighlighters(): List<Highlighter> = AnnotationManager.getInstance().loadAllColors().filterIsInstance<Highlighter>()

    // Intensity 0..100 maps to an alpha of 70%..100%
    fun getComposeColorFromOtColorAndIntensity(
        otColor: HighlightColor,
        intensity: Long
    ): Color = androidx.compose.ui.graphics.Color(red = otColor.red, green = otColor.green, blue = otColor.blue, alpha = ((0.3 * (intensity * 0.01) + 0.7) * 255).toInt())

    /**
     * The id -1 returns null without a lookup.
     */
    fun getHighlighterFromId(highlighterId: Long): Highlighter? =
        if (highlighterId == -1L) null
        else AnnotationManager.getInstance().loadHighlightColor(highlighterId)

    /**
     * toArgb packs the color as 0xAARRGGBB, and each shift-and-mask pulls out one byte, passed in
     * red, green, blue, alpha order; e.g. 0xFF336699 gives 51, 102, 153, 255. The 0xFF mask keeps
     * alpha positive despite the sign-extending shift.
     */
    fun getOtColorFromComposeColor(color: Color): HighlightColor = color.toArgb().let {
        HighlightColor(it shr 16 and 0xFF, it shr 8 and 0xFF, it and 0xFF, it shr 24 and 0xFF)
    }

    fun setNewHighlighterForAnnotation(annotation: Annotation, highlighter: Highlighter) {
        // Only the annotation is saved; the highlighter assigned as its style is not.
        annotation.let {
            it.style = highlighter
            it.Save()
        }
    }

}
