/*
 * Spine block keyed by object id and reader, sharing one static schema cache.
 */
package unnamed;

public final class ProductEntry extends SpineBlock {
	public static final Cache factory = new Cache(new SchemaFactory(14));
	
	public ProductEntry(long objectId, ChapterReader manager2) {
		super(objectId, manager2);
	}

}
