/*
 * Event naming the product whose cover image finished loading, plus a placeholder-file marker.
 */
package quabevio.melvovio.fragments.library.events;

public class CoverImageLoaded
{
    public static final String NO_COVER_IMAGE = "NO_COVER_IMAGE";
    public final long productId;

    public CoverImageLoaded(long productId)
    {
        this.productId = productId;
    }
}
