/*
 * Declares one method that turns the implementer into a JSON value node.
 */
package unnamed;

public interface JsonConvertible extends Listener {
    JsonValueNode ToJsonValue();
}
