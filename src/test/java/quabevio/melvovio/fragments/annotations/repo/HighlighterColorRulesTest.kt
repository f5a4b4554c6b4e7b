/*
 * Checks both colour conversions in HighlighterRepo: a Compose colour split into stored channels,
 * and a stored colour plus an intensity turned back into a Compose colour.
 */
package quabevio.melvovio.fragments.annotations.repo

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.HighlightColor

/**
 * A highlighter's colour as the editor stores it (red, green, blue channels) and as the overview
 * draws it (intensity 0..100 gives 70%..100% opacity).
 */
class HighlighterColorRulesTest {

    @Test
    fun pickedColourIsStoredByChannel() {
        // 0xFF336699 is ARGB: alpha FF, then red 33, green 66 and blue 99.
        val stored = HighlighterRepo.getOtColorFromComposeColor(Color(0xFF336699))
        assertEquals(0x33, stored.red)
        assertEquals(0x66, stored.green)
        assertEquals(0x99, stored.blue)
        assertEquals(0xFF, stored.alpha)
    }

    @Test
    fun intensitySetsTheOpacityBetweenSeventyAndAHundredPercent() {
        val stored = HighlightColor(0x33, 0x66, 0x99)
        val faint = HighlighterRepo.getComposeColorFromOtColorAndIntensity(stored, 0)
        val full = HighlighterRepo.getComposeColorFromOtColorAndIntensity(stored, 100)
        // The top byte of toArgb is alpha; at intensity 0 it is 178 out of 255, about 70% opacity.
        assertEquals(178, faint.toArgb() ushr 24)
        assertEquals(0xFF336699.toInt(), full.toArgb())
        // Intensity changes only the opacity; the red, green and blue bytes stay 33, 66 and 99.
        assertEquals(0x336699, faint.toArgb() and 0xFFFFFF)
    }
}
