/*
 * A marker type that extends Listener and declares no members of its own.
 */
package unnamed;

public interface ContentLocation extends Listener
{
}
