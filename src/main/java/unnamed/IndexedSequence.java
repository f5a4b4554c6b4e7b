/*
 * A Listener that is also Iterable, with a length and access by long index.
 */
package unnamed;

public interface IndexedSequence extends Listener, Iterable {
    int Length();

    Object get(long index);
}
