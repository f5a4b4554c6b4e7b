/*
 * Holds a fixed id and owner, with timestamp and title left at defaults by the constructor.
 */
package unnamed;

public final class ItemLink extends ComparableObject
{
	public final long id;

	public long timestamp;

	public String title;

	public final ComponentEntry owner;

	public ItemLink(final ComponentEntry owner, final long id)
	{
		this.id = id;
		this.owner = owner;
	}
}
