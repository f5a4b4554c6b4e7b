/*
 * Caches the last RadialGradient built from a PaintCodeGradient and returns it while all seven
 * inputs match the previous call. It rebuilds only when a coordinate or radius differs or the
 * gradient is unequal by content.
 */
package quabevio.melvovio.util.splash;

import android.graphics.RadialGradient;

class PaintCodeRadialGradient {

	private PaintCodeGradient paintCodeGradient;
	private RadialGradient shader;

	private float x0;
	private float x1;
	private float y0;
	private float y1;
	private float radius0;

	private float radius1;

	public PaintCodeRadialGradient() {
	}

	public RadialGradient get(final PaintCodeGradient paintCodeGradient, float x0, float y0, float radius0, float x1, float y1, float radius1) {
		// shader == null is tested first, so the stored gradient, which is null before the first
		// build, is never dereferenced on that call.
		if (shader == null
				|| this.x0 != x0 || this.y0 != y0 || this.radius0 != radius0
				|| this.x1 != x1 || this.y1 != y1 || this.radius1 != radius1
				|| !this.paintCodeGradient.equals(paintCodeGradient)) {
			this.x0 = x0;
			this.y0 = y0;
			this.radius0 = radius0;
			this.x1 = x1;
			this.y1 = y1;
			this.radius1 = radius1;
			this.paintCodeGradient = paintCodeGradient;
			shader = paintCodeGradient.radialGradient(x0, y0, radius0, x1, y1, radius1);
		}
		return shader;
	}
}
