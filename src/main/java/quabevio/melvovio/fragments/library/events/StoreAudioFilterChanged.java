/*
 * Event carrying the newly chosen audio filter type as an int.
 */
package quabevio.melvovio.fragments.library.events;

public class StoreAudioFilterChanged {
    public final int filterType;

    public StoreAudioFilterChanged(int filterType) {
        this.filterType = filterType;
    }
}
