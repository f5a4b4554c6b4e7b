package quabevio.melvovio.util;

/**
 * Implemented by any class that allows HTTP post data to be
 * sent to the service that the class is representing.
 */
public interface PostHolderProvider
{
    /**
     * Get the PostHolder object
     * @return The post Holder object.
     */
    PostHolder getPostHolder();
}
