/*
 * Database record for the Tracks table that can report the product id its data belongs to.
 */
package unnamed;

public final class TracksTable extends DatabaseRecord implements MarkedRecord {
    public static final Cache factory = new Cache(new SchemaFactory(4));

    public TracksTable(long j, DatabaseConnection databaseConnection) {
        super(j, databaseConnection);
        new LazyValue(new DelegatingCallback(this, 25));
    }

    public final long GetProductId() {
        // Uses the context's own product id when the context is a ProductModel. Otherwise it falls
        // back to the "ProductId" metadata value stored for that context.
        ProductModel marketItem = ComparableObject.asType(mContext, ProductModel.class);
        return marketItem != null ? marketItem.GetProductId() : MetadataRecord.getValue(mContext, "ProductId");
    }

    @Override
    public final String GetTableName() {
        return "Tracks";
    }
}
