/*
 * An immutable event carrying a single int type code, fixed at construction and read by getType.
 */
package quabevio.melvovio.UXControl.events;

public class TextEngineClickEvent {


    public TextEngineClickEvent(int _type) {
        mType = _type; // PRIMARY_TEXT_TYPE and SECONDARY_TEXT_TYPE
    }

    private final int mType;

    public int getType() {
        return mType;
    }
}
