package quabevio.melvovio.stylekit.dark;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/**
 * A shadow of the style kits: its colour, its offset (dx, dy) and its blur radius, which
 * setBlurOfPaint puts on a paint.
 */
public class PaintCodeShadow
{
	public int color;
	public float dx;
	public float dy;
	private float radius;
	private BlurMaskFilter blurMaskFilter;

	/** An empty shadow of a cache, set by get before each use. */
	public PaintCodeShadow()
	{
	}

	public PaintCodeShadow( int color, float dx, float dy, float radius )
	{
		get(color, dx, dy, radius);
	}

	/** Sets this shadow's colour, offset and radius and returns it; a new radius drops the old blur. */
	public PaintCodeShadow get( int color, float dx, float dy, float radius )
	{
		this.color = color;
		this.dx = dx;
		this.dy = dy;
		if (this.radius != radius)
			blurMaskFilter = null;
		this.radius = radius;
		return this;
	}

	/** Blurs what the paint draws by the shadow's radius; a radius of 0 leaves the paint sharp. */
	public void setBlurOfPaint( Paint paint )
	{
		if (radius <= 0)
		{
			paint.setMaskFilter(null);
			return;
		}
		if (blurMaskFilter == null)
			blurMaskFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
		paint.setMaskFilter(blurMaskFilter);
	}
}
