/*
 * Holds a gradient's color stops and positions and turns them into Android shaders with CLAMP
 * tiling, so pixels past either end take the end colors. equals compares both arrays by content,
 * and PaintCodeRadialGradient relies on it to decide whether its cached shader still fits.
 */
package quabevio.melvovio.util.splash;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Arrays;

import unnamed.StringFormatHelper;

public class PaintCodeGradient {

	private final int[] colors;
	private final float[] positions;

	/**
	 * A null positions array is replaced by evenly spaced stops: three colors give 0, 0.5 and 1,
	 * while a single color gives 0f / 0 = NaN.
	 */
	public PaintCodeGradient(int[] colors, float[] positions0) {
		float[] positions1;
		if (positions0 == null) {
			final int l = colors.length;
			positions1 = new float[l];
			for (int i = 0; i < l; i++)
				positions1[i] = (float) i / (l - 1);
		} else {
			positions1 = positions0;
		}

		this.colors = colors;
		this.positions = positions1;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof PaintCodeGradient))
			return false;
		final PaintCodeGradient other = (PaintCodeGradient) obj;
		return Arrays.equals(colors, other.colors) && Arrays.equals(positions, other.positions);
	}

	public LinearGradient linearGradient(final float startX, final float startY, final float endX, final float endY) {
		return new LinearGradient(startX, startY, endX, endY, colors, positions, Shader.TileMode.CLAMP);
	}

	/**
	 * A RadialGradient has one center and one radius, so the larger radius becomes the shader
	 * radius and the ratio of the smaller to the larger goes to StringFormatHelper.scaledPosition
	 * for each stop.
	 */
	public RadialGradient radialGradient(final float centerX0, final float centerY0, final float radius0, final float centerX1, final float centerY1, final float endRadius) {
		final RadialGradient shader;
		final int l = colors.length;
		float[] positions2 = new float[l];
		// When the start circle is larger, the stops are reversed: colors [A, B] at [0, 1] become
		// [B, A] with inputs 1 - 1 = 0 and 1 - 0 = 1, and the shader uses the end center.
		if (radius0 > endRadius) {
			int[] colors2 = new int[l];
			float ratio = endRadius / radius0;
			for (int i = 0; i < l; i++) {
				colors2[i] = colors[l - i - 1];
				positions2[i] = StringFormatHelper.scaledPosition(1, ratio, 1 - positions[l - i - 1], ratio);
			}
			shader = new RadialGradient(centerX1, centerY1, radius0, colors2, positions2, Shader.TileMode.CLAMP);
		} else {
			float ratio = radius0 / endRadius;
			for (int i = 0; i < l; i++) {
				positions2[i] = StringFormatHelper.scaledPosition(1, ratio, positions[i], ratio);
			}
			shader = new RadialGradient(centerX0, centerY0, endRadius, colors, positions2, Shader.TileMode.CLAMP);
		}
		return shader;
	}

}
