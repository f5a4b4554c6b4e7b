/*
 * Listener that combines two int values into one int result.
 */
package unnamed;

public interface IntBinaryOperation extends Listener{
    int combine(int lhs, int rhs);
}
