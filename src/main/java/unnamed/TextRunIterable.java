/*
 * Declares a marker interface that extends raw Iterable without adding members.
 */
package unnamed;

public interface TextRunIterable extends Iterable {
}
