/*
 * Holds an RGBA colour plus an identifier, a colour id and an optional user name, and converts it
 * to and from JSON, a hex string and packed ints. An unset instance is opaque black with colour id
 * -1, and the JSON keys toJson writes are the ones fromJson reads back.
 */
package unnamed;

import core.otFoundation.device.otDevice;

public class HighlightColor extends ComparableObject {
    public int alpha;
    public int blue;
    public int colorId;
    public int green;
    public int identifier;
    public int red;
    public MutableText userName;

    /**
     * Starts as opaque black with identifier 0 and colour id -1.
     */
    public HighlightColor() {
        this.red = 0;
        this.green = 0;
        this.blue = 0;
        this.userName = null;
        this.identifier = 0;
        this.alpha = 255;
        this.colorId = -1;
    }

    public HighlightColor(int red, int green, int blue, int colorId, int identifier) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.colorId = colorId;
        this.userName = null;
        this.identifier = identifier;
        this.alpha = 255;
    }

    public HighlightColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.userName = null;
        this.identifier = 0;
        this.alpha = 255;
        this.colorId = -1;
    }

    public HighlightColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.userName = null;
        this.identifier = 0;
        this.alpha = alpha;
        this.colorId = -1;
    }

    /**
     * Assigns nothing, so every int stays 0 (alpha and colorId included) and userName stays null.
     */
    public HighlightColor(int ignored) {}

    public final OtString toJson() {
        JsonObjectWrapper root = new JsonObjectWrapper();

        root.putInt(this.red, "r");
        root.putInt(this.green, "g");
        root.putInt(this.blue, "b");
        root.putInt(this.alpha, "alpha");
        root.putInt(this.identifier, "identifier");
        root.putInt(this.colorId, "colorId");

        // The user_name key is left out when there is no name.
        if (this.userName != null) {
            root.putString("user_name", this.userName.buffer.toString());
        }

        String jsonStr = root.json.toString();
        return new OtString(jsonStr);
    }

    /**
     * The colour as one ARGB int, as Android views take it.
     */
    public final int toColorInt() {
        // Example: alpha 255, red 0x12, green 0x34, blue 0x56 gives 0xFF123456; each component is
        // expected in 0 to 255, since nothing is masked here.
        return (this.alpha << 24) | (this.red << 16) | (this.green << 8) | this.blue;
    }

    public final void copyFrom(HighlightColor other) {
        // A null source resets this colour to the values the no-argument constructor sets.
        if (other == null) {
            this.red = 0;
            this.green = 0;
            this.blue = 0;
            this.userName = null;
            this.identifier = 0;
            this.alpha = 255;
            this.colorId = -1;
            return;
        }
        this.red = other.red;
        this.green = other.green;
        this.blue = other.blue;
        this.alpha = other.alpha;
        // When the source has no name, this object keeps its own; an existing MutableText is
        // reused and reassigned rather than replaced.
        if (other.userName != null) {
            MutableText target = this.userName;
            if (target == null) {
                target = new MutableText();
                this.userName = target;
            }
            target.assign(other.userName);
        }
        this.identifier = other.identifier;
        this.colorId = other.colorId;
    }

    /**
     * Writes "#" then red, green and blue, with alpha appended last only when includeAlpha is
     * true.
     */
    public final MutableText toHex(boolean includeAlpha) {
        MutableText hexStr = new MutableText("#");

        hexStr.appendHexByte(this.red);
        hexStr.appendHexByte(this.green);
        hexStr.appendHexByte(this.blue);

        if (includeAlpha) {
            hexStr.appendHexByte(this.alpha);
        }

        return hexStr;
    }

    public final int toNativeColor() {
        otDevice device = otDevice.getInstance();
        // On Android the result is the same packing as toColorInt.
        if (device instanceof AndroidDeviceInfo) {
            return (this.alpha << 24) | (this.red << 16) | (this.green << 8) | this.blue;
        }
        // Elsewhere alpha is dropped and the byte order is reversed: red 0x12, green 0x34, blue
        // 0x56 gives 0x563412.
        return ((this.blue & 0xFF) << 16) | ((this.green & 0xFF) << 8) | (this.red & 0xFF);
    }

    public final boolean fromJson(OtString input) {
        JsonObjectWrapper root = ComparableObject.asType(JsonParser.parse(input.value), JsonObjectWrapper.class);

        // False when the parsed input is not a JSON object; the fields are then left untouched.
        if (root == null) {
            return false;
        }

        this.red = root.getInt("r");
        this.green = root.getInt("g");
        this.blue = root.getInt("b");
        this.alpha = root.getInt("alpha");
        this.identifier = root.getInt("identifier");
        this.colorId = root.getInt("colorId");

        String userNameStr = root.getString("user_name");
        // userName is always replaced by a new MutableText, even when one was already set.
        this.userName = new MutableText(userNameStr);

        return true;
    }
}
