/*
 * Hands back a shader for a gradient between two points, building a new one from the gradient only
 * when a call's arguments differ from the last build.
 */
package quabevio.melvovio.stylekit.dark;

import android.graphics.LinearGradient;

import quabevio.melvovio.util.splash.PaintCodeGradient;

/**
 * Caches one LinearGradient and rebuilds it only when the gradient or an end point changes.
 */
public class PaintCodeLinearGradient
{
	private PaintCodeGradient paintCodeGradient;
	private LinearGradient shader;
	private float x0;
	private float y0;
	private float x1;
	private float y1;

	public LinearGradient get( PaintCodeGradient paintCodeGradient, float x0, float y0, float x1, float y1 )
	{
		// The null check runs first, so the stored gradient is compared only after a build has set
		// it; float fields compare exactly, so 10.0f then 10.0001f counts as a change and
		// rebuilds.
		if (shader == null
				|| this.x0 != x0 || this.y0 != y0 || this.x1 != x1 || this.y1 != y1
				|| !this.paintCodeGradient.equals(paintCodeGradient))
		{
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			this.paintCodeGradient = paintCodeGradient;
			shader = paintCodeGradient.linearGradient(x0, y0, x1, y1);
		}
		return shader;
	}
}
