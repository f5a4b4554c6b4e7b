package unnamed;

/**
 * Root interface of the engine's objects: every engine type is a Listener, so any of them can be
 * held, passed and cast through this one type. It declares no members of its own.
 */
public interface Listener {
}
