package unnamed;

/**
 * One component of a book set: the component product, its place in the set, the build
 * timestamp it was registered with, its volume name and whether it is the set's default volume.
 */
public final class ComponentEntry extends ComparableObject {
    public final long productId;
    public final int order;
    public final long timestamp;
    public final String volumeName;
    public final boolean defaultVolume;

    public ComponentEntry(long productId, int order, long timestamp, String volumeName, boolean defaultVolume) {
        this.productId = productId;
        this.order = order;
        this.timestamp = timestamp;
        this.volumeName = volumeName;
        this.defaultVolume = defaultVolume;
    }
}
