/*
 * Immutable pair of integer width and height, where the no-argument form is zero by zero.
 */
package unnamed;

public class IntSize2 extends ComparableObject
{

	public final int width;

	public final int height;


	public IntSize2()
	{
		this.width = 0;

		this.height = 0;

		return;
	}


	public IntSize2(final int width, final int height)
	{
		this.width = width;

		this.height = height;

		return;
	}
}
