/*
 * Holds a lock object and a volatile ready flag that is already true once constructed.
 */
package unnamed;

public final class ReadyGate {
    public final Object lock = new Object();
    public volatile boolean ready = false;

    public ReadyGate() {
        this.ready = true;
    }
}
