package quabevio.melvovio.stylekit.dark;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/**
 * A shadow of the style kits: its colour, its offset (dx, dy) and its blur radius, which
 * setBlurOfPaint puts on a paint.
 */
public class PaintCodeShadow
{
	public final int color;
	public final float dx;
	public final float dy;
	private final float radius;
	private BlurMaskFilter blurMaskFilter;

	public PaintCodeShadow( int color, float dx, float dy, float radius )
	{
		this.color = color;
		this.dx = dx;
		this.dy = dy;
		this.radius = radius;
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
