/*
 * Row of the anchors table that reads back its stored reading position with one query.
 */
package unnamed;

public class AnchorRecord
extends ChapterReaderRecord
{
	public static final Cache anchorCache = new Cache(new MultiplexAdapter(25));

	public final ReadingLocation GetLocation()
	{
		LazyValue cache = ProductIdReader.lazyValue;

		// The format expands to spine_item_id, spine_item_offset, block_id, word_id, (SELECT value
		// FROM metadata WHERE key='product_id'), so each location carries the product id beside
		// its position.
		String selectStatement = String.format("%1$s, %2$s, %3$s, %4$s, (SELECT %7$s FROM %5$s WHERE %6$s='%8$s')", "spine_item_id", "spine_item_offset", "block_id", "word_id", "metadata", "key", "value", "product_id");
		DatabaseConnection context = this.mContext;

		Object[] params = new Object[] { this.GetObjectId() };
		return (ReadingLocation) context.Query(selectStatement, "anchors", "rowid = ?", new EmptyObjectList(Object.class, params), new MultiplexAdapter(26));
	}

	@Override
	public final String GetTableName()
	{
		return "anchors";
	}

	public AnchorRecord(long id, ChapterReader s)
	{
		super(id, s);
	}
}
