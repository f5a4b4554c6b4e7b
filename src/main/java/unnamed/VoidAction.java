/*
 * Callback contract for an action with no arguments and no result.
 */
package unnamed;

public interface VoidAction
{
	void invoke();
}
