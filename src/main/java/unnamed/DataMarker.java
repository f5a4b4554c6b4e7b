/*
 * Marker interface that adds no members to JsonConvertible, so implementers need only JSON
 * conversion.
 */
package unnamed;

public interface DataMarker extends JsonConvertible {
}
