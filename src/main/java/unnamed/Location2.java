/*
 * Abstract ReadingLocation subtype that only forwards the product id.
 */
package unnamed;

public abstract class Location2
extends ReadingLocation
{

	public Location2(long productId) {
		super(productId);
	}

}
