/*
 * BaseRecord subclass that adds no fields or methods of its own.
 */
package unnamed;

public class EmptyWrapper extends BaseRecord {
}
