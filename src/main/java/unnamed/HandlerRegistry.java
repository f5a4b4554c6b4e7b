/*
 * Registry of library change listeners, reached through getInstance, which returns the object held
 * by a static cache built from a factory.
 */
package unnamed;

public class HandlerRegistry extends ComparableObject {
    public static final Cache factory = new Cache(new ObjectFactory2(9));
    public final WeakReferenceList handlers;

    public HandlerRegistry() {
        this.handlers = new WeakReferenceList(LibraryChangeListener.class);
    }

    /**
     * Every caller gets whatever object the shared cache holds, cast to this type.
     */
    public static HandlerRegistry getInstance() {
        return (HandlerRegistry) factory.get();
    }

    public final void register(LibraryChangeListener libraryChangeListener) {
        this.handlers.addReference(libraryChangeListener);
    }
}
