/*
 * A subclass of DynamicValue that adds no members or behavior of its own.
 */
package unnamed;

public class DefaultLibraryItem extends DynamicValue
{
}
