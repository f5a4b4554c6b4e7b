/*
 * Declares no members; it only narrows Listener to a distinct type.
 */
package unnamed;

public interface TaggedTarget extends Listener
{
}
