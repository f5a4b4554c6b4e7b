package unnamed;

/**
 * The type under which engine services hold their HTTP API client (an ApiClient); it declares
 * no members of its own.
 */
public interface FbExtension extends Listener {
}
