package unnamed;

/**
 * Marker subtype of ContentMarker2 with no members of its own.
 */
public interface ContentMarkerExtension extends ContentMarker2 {
}
