package unnamed;

/**
 * A pair of integer values.
 */
public class IntPair extends ComparableObject {
	public int first;
	public int second;
	
	/**
	 * Create an instance of this class.
	 */
	public IntPair() {
		this.first = 0;
		this.second = 0;
	}

	/**
	 * Create an instance of this class without setting the values.
	 */
	public IntPair(int i) {}
}
