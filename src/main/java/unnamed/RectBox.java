/*
 * Integer rectangle stored as an origin and a size, which can be converted to an Android Rect.
 */
package unnamed;

import android.graphics.Rect;

public class RectBox extends ComparableObject
{

	public final IntPair origin;

	public final IntSize2 size;


	public RectBox()
	{
		this.origin = new IntPair();

		this.size = new IntSize2();

		return;
	}


	public RectBox(final int x, final int y, final int width, final int height)
	{
		final IntPair origin = new IntPair(0);

		origin.first = x;

		origin.second = y;

		this.origin = origin;

		this.size = new IntSize2(width, height);

		return;
	}


	/**
	 * Right and bottom are origin plus size. For x 10, y 20, width 30 and height 40, the Rect is
	 * 10, 20, 40, 60.
	 */
	public final Rect toRect()
	{
		return new Rect(this.origin.first, this.origin.second, this.origin.first + this.size.width, this.origin.second + this.size.height);
	}
}
