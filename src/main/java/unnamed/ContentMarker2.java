package unnamed;

/**
 * Declares no methods; it only marks listeners.
 */
public interface ContentMarker2 extends Listener
{
}
