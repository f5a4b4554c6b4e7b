package quabevio.melvovio.interfaces;

/**
 * Interface for clients that handle volume key presses.
 */
public interface VolumeHandler {
	boolean handleVolumeUp(); 
	boolean handleVolumeDown();
}
