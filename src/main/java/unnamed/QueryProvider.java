/*
 * Abstract provider whose subclasses build the EncryptedInputStream returned by createQuery.
 */
package unnamed;

public abstract class QueryProvider extends ComparableObject {
    public abstract EncryptedInputStream createQuery();
}
