/*
 * Callback that takes two objects and returns nothing.
 */
package unnamed;

public interface PairConsumer {
    void invoke_3(Object t, Object obj);
}
