/*
 * Joins Listener and DisposableHandle2 into one type that adds no members of its own.
 */
package unnamed;

public interface CompositeHandler extends Listener, DisposableHandle2 {
}
