/*
 * Abstract base pairing DisposableBase with TaggedTarget; it adds no members of its own.
 */
package unnamed;

public abstract class ItemBase extends DisposableBase implements TaggedTarget {

}
