package unnamed;

/**
 * Marker subtype of ContentLocation with no members of its own.
 */
public interface ContentMarkerExtension extends ContentLocation {
}
