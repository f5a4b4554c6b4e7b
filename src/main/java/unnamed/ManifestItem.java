package unnamed;

/**
 * Record for one row of the manifest_items table, identified and typed by its columns.
 */
public class ManifestItem extends ChapterReaderRecord implements MediaDescriptor {

    public static final LazyValue FACTORY = new LazyValue(new ObjectFactory2(16));

    @Override
    public final String GetIdentifier() {
        return this.GetString("identifier");
    }

    /**
     * Indicates the media type for the manifest item
     * @return the media type
     */
    @Override
    public final String GetMediaType() {
        return this.GetString("media_type");
    }

    /**
     * Gets the database collection containing the records
     * @return the table name
     */
    @Override
    public final String GetTableName() {
        return "manifest_items";
    }

    /**
     * Gets whether the media descriptor is supported
     * @return whether the media descriptor is supported
     */
    @Override
    public final boolean supports(String mediaType) {
        // Always false: no media type is reported as supported.
        return false;
    }

    /**
     * Gets the href of the manifest item
     * @return the href
     */
    @Override
    public final String getLabel() {
        return this.GetString("href");
    }

    /**
     * Constructor
     */
    public ManifestItem(long id, ChapterReader tc) {
        super(id, tc);
    }

}
