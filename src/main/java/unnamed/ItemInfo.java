package unnamed;

/**
 * Exposes an item's document id, page count and title.
 */
public interface ItemInfo extends Listener
{
	public long getDocumentId();
	
	public String getTitle();
	
	public int getPageCount();
}
