/*
 * A Listener that can say whether it accepts a file directory, and that can release itself.
 */
package unnamed;

public interface FilterableItem extends Listener {
    boolean accepts(FileDirectory fileDirectory);

    void release();
}
