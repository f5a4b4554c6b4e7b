package unnamed;

import java.util.HashMap;

/**
 * Numbers the characters a glyph string may hold: charactersByGlyph gives the character of each
 * glyph id and glyphsByCharacter the glyph id of each character. The ids run densely over
 * printable ASCII, the Hebrew block (U+0590 to U+05FF) and the Hebrew presentation forms
 * (U+FB1D to U+FB4F), in that order.
 */
public class GlyphLookup {
    private static final int[][] RANGES = { { 0x0020, 0x007E }, { 0x0590, 0x05FF }, { 0xFB1D, 0xFB4F } };

    public final char[] charactersByGlyph;
    public final HashMap<Integer, Integer> glyphsByCharacter = new HashMap<>();

    public GlyphLookup() {
        int count = 0;
        for (int[] range : RANGES) {
            count += range[1] - range[0] + 1;
        }
        charactersByGlyph = new char[count];
        int glyph = 0;
        for (int[] range : RANGES) {
            for (int c = range[0]; c <= range[1]; c++) {
                charactersByGlyph[glyph] = (char) c;
                glyphsByCharacter.put(c, glyph);
                glyph++;
            }
        }
    }
}
