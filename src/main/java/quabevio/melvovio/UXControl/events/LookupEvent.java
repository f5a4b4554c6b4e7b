/*
 * An immutable event carrying one lookup string, fixed by the constructor.
 */
package quabevio.melvovio.UXControl.events;

public class LookupEvent {

    private final String lookup;

    public LookupEvent(String lookup) {
        this.lookup = lookup;
    }

    public String getLookup() {
        return lookup;
    }
}
