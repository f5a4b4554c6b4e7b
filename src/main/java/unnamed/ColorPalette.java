/*
 * Builds a fixed table of highlight colours, each created by `addColor` with RGB components, an
 * identifier and its palette slot. `colorCount` doubles as the next free slot. The constructor
 * stores 49 colours in slots 0 to 48 in the order listed and keeps named references to some of
 * them. Identifiers are independent of slot numbers, so lookups by identifier and by position
 * differ.
 */
package unnamed;

public class ColorPalette extends ComparableObject {
    public int colorCount = 0;
    /**
     * Capacity is 50 slots; the constructor fills 49, leaving room for one more stored colour.
     */
    public final HighlightColor[] palette = new HighlightColor[50];
    public final HighlightColor darkGray;
    public final HighlightColor white;
    public final HighlightColor darkRed;
    public final HighlightColor firebrick;
    public final HighlightColor darkGreen;
    public final HighlightColor olive;
    public final HighlightColor lightGray;
    public final HighlightColor dimGray;
    public final HighlightColor brightBlue;
    public final HighlightColor blue;
    public final HighlightColor sienna;
    public final HighlightColor umber;
    public final HighlightColor cream;
    public final HighlightColor red;
    public final HighlightColor lightGreen;
    public final HighlightColor lightBlue;

    public ColorPalette() {
        for (int i = 0; i < 50; i++) {
            palette[(short) i] = null;
        }

        // Each call takes the next slot, so `darkGray` sits in slot 0 with identifier 1, and
        // `firebrick` in slot 4 with identifier 43.
        darkGray = addColor(0x21, 0x21, 0x21, 1);
        white = addColor(0xFF, 0xFF, 0xFF, 2);
        red = addColor(0xFF, 0x00, 0x00, 3);
        darkRed = addColor(0xAF, 0x00, 0x00, 4);
        firebrick = addColor(0xB2, 0x22, 0x22, 43);
        addColor(0xFF, 0x38, 0x74, 44);
        addColor(0xFF, 0xBA, 0xBA, 45);
        addColor(0x7F, 0xFF, 0x00, 35);
        addColor(0x00, 0xFF, 0x00, 5);
        lightGreen = addColor(0x00, 0xC8, 0x00, 9);
        addColor(0x00, 0xAF, 0x00, 10);
        darkGreen = addColor(0x00, 0x64, 0x00, 8);
        olive = addColor(0x80, 0x80, 0x00, 23);
        lightGray = addColor(0xC8, 0xC8, 0xC8, 17);
        dimGray = addColor(0x64, 0x64, 0x64, 11);
        addColor(0x4B, 0x4B, 0x4B, 12);
        addColor(0x77, 0x88, 0x99, 47);
        lightBlue = addColor(0xAD, 0xD8, 0xE6, 15);
        addColor(0xB0, 0xE0, 0xE6, 41);
        addColor(0x87, 0xCE, 0xEB, 20);
        addColor(0x41, 0x69, 0xE1, 19);
        brightBlue = addColor(0x25, 0x7E, 0xFF, 16);
        blue = addColor(0x00, 0x00, 0xFF, 14);
        addColor(0x00, 0x00, 0x80, 46);
        addColor(0x00, 0x80, 0x80, 21);
        addColor(0x40, 0xE0, 0xD0, 22);
        addColor(0x96, 0x33, 0xE1, 7);
        addColor(0xFF, 0x00, 0xFF, 18);
        addColor(0xF0, 0xE6, 0x8C, 38);
        addColor(0xF5, 0xDE, 0xB3, 24);
        addColor(0xDE, 0xB8, 0x87, 36);
        addColor(0xD2, 0xB4, 0x8C, 49);
        addColor(0xF4, 0xA4, 0x60, 25);
        sienna = addColor(0x99, 0x66, 0x33, 6);
        addColor(0xD2, 0x69, 0x1E, 48);
        addColor(0x8B, 0x45, 0x13, 42);
        umber = addColor(0x5F, 0x4B, 0x32, 29);
        addColor(0xFF, 0xFF, 0x00, 26);
        addColor(0xFF, 0xD7, 0x00, 27);
        addColor(0xDA, 0xA5, 0x20, 37);
        addColor(0xFF, 0x99, 0x14, 13);
        addColor(0xF5, 0xF5, 0xDC, 30);
        addColor(0xF0, 0xFF, 0xFF, 31);
        addColor(0xFA, 0xEB, 0xD7, 32);
        // Same RGB as `white` but with a different identifier (33 instead of 2), so two entries
        // share one colour value.
        addColor(0xFF, 0xFF, 0xFF, 33);
        addColor(0xFF, 0xE4, 0xE1, 34);
        addColor(0xFF, 0xDE, 0xAD, 40);
        addColor(0xFF, 0xDA, 0xB9, 39);
        cream = addColor(0xFB, 0xF0, 0xD9, 28);

        HighlightColor sample1 = new HighlightColor();
        sample1.red = 95;
        sample1.green = 128;
        sample1.blue = 48;
        sample1.alpha = 255;

        HighlightColor sample2 = new HighlightColor();
        sample2.red = 0;
        sample2.green = 0;
        sample2.blue = 0;
        sample2.alpha = 0;
    }

    /**
     * Creates a colour tagged with the current `colorCount` as its slot, stores it there and
     * increments the count. When the count is outside 0 to 49, the colour is still returned with
     * that out-of-range slot number but is neither stored nor counted. Callers therefore always
     * get a colour object, but only the first 50 land in `palette`.
     */
    public final HighlightColor addColor(int red, int green, int blue, int colorId) {
        int slot = 0;
        HighlightColor color = null;
        int index = this.colorCount;
        if (index < 0 || index >= 50) {
            return new HighlightColor(red, green, blue, colorId, index);
        }
        color = new HighlightColor(red, green, blue, colorId, index);
        slot = this.colorCount;
        while (slot > index) {
            this.palette[slot] = this.palette[slot - 1];
            slot--;
        }
        this.palette[index] = color;
        ++this.colorCount;
        return color;
    }
}
