package unnamed;

/**
 * Exposes an item's id, label and index.
 */
public interface ItemInfo extends Listener
{
	public long getId();
	
	public String getLabel();
	
	public int getIndex();
}
