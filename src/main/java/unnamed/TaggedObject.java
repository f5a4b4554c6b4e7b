/*
 * Adds no members of its own; it only marks a Listener type.
 */
package unnamed;

public interface TaggedObject
	extends Listener
	{
	}
