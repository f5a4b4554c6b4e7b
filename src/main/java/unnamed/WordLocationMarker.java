package unnamed;

/**
 * Marks a location given by a word position (otEPubWordLocation). Marker interface with no members
 * of its own.
 */
public interface WordLocationMarker extends Listener {
}
