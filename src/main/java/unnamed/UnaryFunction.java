/*
 * Callback contract that takes one object and returns one object.
 */
package unnamed;

public interface UnaryFunction
{
	Object invoke_4(Object value);
}
