/*
 * Marker type adding nothing to Listener; implementing it only tags a class.
 */
package unnamed;

public interface NavigationHistory extends Listener {
}
