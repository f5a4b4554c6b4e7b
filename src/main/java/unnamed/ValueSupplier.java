/*
 * Single-method interface whose invoke_2 takes no arguments and returns an object.
 */
package unnamed;

public interface ValueSupplier {
    Object invoke_2();
}
