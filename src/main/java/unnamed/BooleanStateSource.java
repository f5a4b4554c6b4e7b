/*
 * Listener that can be asked whether it is active and whether it is paused.
 */
package unnamed;

public interface BooleanStateSource extends Listener
{
	boolean isActive();

	boolean isPaused();

}
