/*
 * Database record for a row of the tracks table. It can decode a Base64 thumbnail column into an
 * image and read the product id from metadata on the same connection. FACTORY is a shared Cache
 * built from ScriptTask 12.
 */
package unnamed;

import core.otFoundation.image.otImage;

public final class VideoTrackRecord extends DatabaseRecord {

    public static final Cache FACTORY = new Cache(new ScriptTask(12));

    public VideoTrackRecord(long id, DatabaseConnection file) {
        super(id, file);
        mContext = file;
    }


    public otImage GetThumbnail() {

        String imageData = GetString("thumbnail");

        // A null or empty thumbnail gives null instead of an image.
        if ((imageData != null) && (imageData.length() != 0)) {
            ByteStore2 raw = ByteStore2.fromBase64(imageData);
            return otImage.CreateImageFromData(raw.bytes, raw.length);
        }

        return null;
    }

    @Override
    public String GetTableName() {
        return "tracks";
    }

    /**
     * Gets the product id stored in the database metadata.
     *
     * @return The product-ID
     */
    public final long GetProductId() {
        return VideoMetadataRecord.getMetadataLong(mContext, "product_id");
    }

}
