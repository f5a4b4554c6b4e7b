/*
 * Abstract ReadingLocation subtype that adds only a constructor passing the product ID upward.
 */
package unnamed;

public abstract class PositionedLocation extends ReadingLocation {
    public PositionedLocation(long productId) {
        super(productId);
    }
}
