/*
 * Mutable holder pairing a name with a count, both public fields.
 */
package unnamed;

public final class NamedCount extends ComparableObject
{
	public int count;
	public String name;

	public NamedCount()
	{
		super();
	}
}
