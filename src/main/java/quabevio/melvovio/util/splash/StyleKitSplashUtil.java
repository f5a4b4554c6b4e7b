/*
 * Paints a 1000x500 splash: a top-to-bottom green linear gradient fills the frame, then a radial
 * vignette running from transparent to translucent black is multiplied over it inside an offscreen
 * layer. drawCanvas first fits the 1000x500 drawing space into the target frame through
 * resizingBehaviorApply, then draws in those fixed coordinates. The Paint, paths, rectangles,
 * gradients and shader caches live in static fields of CacheForCanvas1 and are rewritten on every
 * call. All draws therefore share one set of objects and must not run at the same time.
 * imageOfCanvas renders once into a bitmap and keeps it.
 */
package quabevio.melvovio.util.splash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.PaintCodeLinearGradient;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;

public class StyleKitSplashUtil {

	/**
	 * Filled on the first imageOfCanvas call and returned as is afterwards; nothing here clears
	 * it.
	 */
	private static Bitmap imageOfCanvas = null;

	public static void drawCanvas(final Canvas c) {
		// The default frame equals the original 1000x500 frame, so resizingBehaviorApply takes its
		// equal-rectangles branch and the drawing maps one to one.
		drawCanvas(c, new RectF(0, 0, 1000, 500), ResizingBehavior.AspectFit);
	}


	public static void drawCanvas(final Canvas c, final RectF targetFrame, final ResizingBehavior resizing) {

		final Paint p = CacheForCanvas1.getPaint();

		final int device = Color.argb(0, 0, 0, 0);
		// Black at alpha (int)(0.251f * 255) = (int)64.005 = 64, about a quarter opacity; it is
		// the vignette's outer stop, and the fully transparent device color is its inner stop.
		final int color = Color.argb((int) (0.251f * 255), 0, 0, 0);
		final int color2 = Color.argb(255, 104, 130, 65);
		final int color3 = Color.argb(255, 170, 197, 98);
		final int[] gradientColors = new int[]{device, color};
		final float[] gradientLocations = new float[]{0, 1};
		// The gradients are built only while the cache is empty and are then reused, so edits to
		// these color arrays take effect only on that first build.
		if (CacheForCanvas1.getRadialGradient() == null)
			CacheForCanvas1.setRadialGradient(new PaintCodeGradient(gradientColors, gradientLocations));
		final PaintCodeGradient gradient = CacheForCanvas1.getRadialGradient();
		final int[] gradient2Colors = new int[]{color3, color2};
		final float[] gradient2Locations = new float[]{0, 1};
		if (CacheForCanvas1.getLinearGradient() == null)
			CacheForCanvas1.setLinearGradient(new PaintCodeGradient(gradient2Colors, gradient2Locations));
		final PaintCodeGradient gradient2 = CacheForCanvas1.getLinearGradient();

		//// Siehe-Aktiv
		c.save();

		final RectF resizedFrame = CacheForCanvas1.getResizedFrame();
		// Writes the fitted frame into the shared resizedFrame in place, and that result then
		// drives the canvas scale and translation.
		resizingBehaviorApply(resizing, CacheForCanvas1.getOriginalFrame(), targetFrame, resizedFrame);
		// Map the 1000x500 drawing space onto the resized frame
		CompositeKeyUpdater.scaleCanvas(resizedFrame, 500.0f, c, PathCommands.translateCanvasScale(c, resizedFrame.left, resizedFrame.top, resizedFrame, 1000.0f));

		//// Einheitlich: Alle Ebenen in Gruppe
		{
			// Push the clip/translucency group
			c.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

			//// Grün-BG

			c.save();
			final RectF rectangleGreenBGRect = CacheForCanvas1.getRectangleGreenBGRect();
			// The cached rectangle and path are reset on each draw because they keep whatever the
			// previous call left in them.
			rectangleGreenBGRect.set(0, 0, 1000, 500);
			final Path rectangleGreenBGPath = CacheForCanvas1.getRectangleGreenBGPath();
			rectangleGreenBGPath.reset();

			// Three edges are added here, and the bottom-left corner goes to
			// CompositeKeyUpdater.applyPathTransform together with the paint.
			rectangleGreenBGPath.moveTo(rectangleGreenBGRect.left, rectangleGreenBGRect.top);
			rectangleGreenBGPath.lineTo(rectangleGreenBGRect.right, rectangleGreenBGRect.top);
			rectangleGreenBGPath.lineTo(rectangleGreenBGRect.right, rectangleGreenBGRect.bottom);

			CompositeKeyUpdater.applyPathTransform(rectangleGreenBGPath, rectangleGreenBGRect.left, rectangleGreenBGRect.bottom, p, 1);
			p.setStyle(Paint.Style.FILL);
			final PaintCodeLinearGradient plg = CacheForCanvas1.getRectangleGreenBGPathGradient();
			// With the 0..500 frame the gradient runs from y = 250 - 500 * 250 / 500 = 0 to y =
			// 500, with the lighter green at the top edge and the darker green at the bottom.
			p.setShader(plg.get(gradient2, rectangleGreenBGRect.centerX(), rectangleGreenBGRect.centerY() - rectangleGreenBGRect.height() * 250f / 500f, rectangleGreenBGRect.centerX(), rectangleGreenBGRect.centerY() + rectangleGreenBGRect.height() * 250f / 500f));


			c.drawPath(rectangleGreenBGPath, p);

			//// Rectangle B&W-Vingette Drawing

			//// Layer voreingestellten Überblendmodus festlegen
			p.reset();
			// reset also clears the flags, so anti-aliasing is set again before the paint is used
			// for the layer.
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			// The layer opened next is composited with multiply when it is restored, so the
			// vignette darkens the green beneath it instead of painting over it.
			p.setXfermode(GlobalCache.blendModeMultiply);
			// Push a layer for drawing with blend mode
			c.saveLayer(null, p, Canvas.ALL_SAVE_FLAG);

			final RectF rectangleBWVingetteRect = CacheForCanvas1.getRectangleBWVingetteRect();
			rectangleBWVingetteRect.set(0, 0, 1000, 500);
			final Path rectangleBWVingettePath = CacheForCanvas1.getRectangleBWVingettePath();
			rectangleBWVingettePath.reset();

			rectangleBWVingettePath.moveTo(rectangleBWVingetteRect.left, rectangleBWVingetteRect.top);
			rectangleBWVingettePath.lineTo(rectangleBWVingetteRect.right, rectangleBWVingetteRect.top);
			rectangleBWVingettePath.lineTo(rectangleBWVingetteRect.right, rectangleBWVingetteRect.bottom);

			CompositeKeyUpdater.applyPathTransform(rectangleBWVingettePath, rectangleBWVingetteRect.left, rectangleBWVingetteRect.bottom, p, 1);

			// The rectangle is fixed at 1000x500, so min = min(1, 1) = 1; it scales the vignette
			// offsets to the rectangle's size.
			final float min = Math.min(rectangleBWVingetteRect.width() / 1000f, rectangleBWVingetteRect.height() / 500f);
			// Clearing the paint again drops the multiply mode, so the vignette path draws
			// normally inside its layer and the blending happens only when that layer is restored.
			p.reset();
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.FILL);
			final PaintCodeRadialGradient prg = CacheForCanvas1.getRectangleBWVingettePathGradient();
			// Start and end share a center at y = 250 - 335.23 = -85.23, above the top edge, with
			// radii 0 and 501.23. The zero start radius sends PaintCodeGradient.radialGradient
			// down its non-reversed branch, giving one circle of radius 501.23.
			p.setShader(prg.get(gradient, rectangleBWVingetteRect.centerX(), rectangleBWVingetteRect.centerY() - 335.23f * min, 0.000f, rectangleBWVingetteRect.centerX(), rectangleBWVingetteRect.centerY() - 335.23f * min, min * 501.23f));
			// After this draw, the four restores undo in reverse order the saveLayer, the inner
			// save, saveLayerAlpha and the outer save; popping the multiply layer first is what
			// blends the vignette onto the green.
			c.drawPath(rectangleBWVingettePath, p);

			//// Layer des vorherigen Überblendmodus beenden
			// Pop save layer
			c.restore();

			// Pop the "Grün-BG" save
			c.restore();

			// Pop the clip/translucency group
			c.restore();
		}

		// Pop the "Siehe-Aktiv" scaling
		c.restore();
	}


	public static Bitmap imageOfCanvas() {
		if (imageOfCanvas != null)
			return imageOfCanvas;

		// The bitmap matches the 1000x500 drawing space, so the default drawCanvas maps onto it
		// one to one.
		imageOfCanvas = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(imageOfCanvas);
		drawCanvas(c);

		return imageOfCanvas;
	}

	/// Resizing Behavior
	public enum ResizingBehavior {
		AspectFit, /// The content is proportionally resized to fit into the target rectangle.
		AspectFill, /// The content is proportionally resized to completely fill the target rectangle.
		Stretch, /// The content is stretched to match the entire target rectangle.
		Center
		/// The content is centered in the target rectangle, but it is NOT resized.
	}

	/**
	 * Preallocated drawing objects shared by every drawCanvas call; the getters hand out these
	 * single instances, and the caller mutates them in place, so a draw creates no new Paint, Path
	 * or RectF for these shapes.
	 */
	public static class CacheForCanvas1 {
		private final static Paint paint = new Paint();
		/**
		 * Both stay null until drawCanvas sets them, which it does only while they are null.
		 */
		private static PaintCodeGradient radialGradient = null;
		private static PaintCodeGradient linearGradient = null;

		// original frame
		private final static RectF originalFrame = new RectF(0, 0, 1000, 500);
		/**
		 * Output slot for resizingBehaviorApply, overwritten on each draw.
		 */
		private final static RectF resizedFrame = new RectF();

		final static private RectF rectangleGreenBGRect = new RectF();
		final static private Path rectangleGreenBGPath = new Path();
		final static private PaintCodeLinearGradient rectangleGreenBGPathGradient = new PaintCodeLinearGradient();

		final static private RectF rectangleBWVingetteRect = new RectF();
		final static private Path rectangleBWVingettePath = new Path();
		final static private PaintCodeRadialGradient rectangleBWVingettePathGradient = new PaintCodeRadialGradient();


		private CacheForCanvas1() {
		}

		public static PaintCodeGradient getLinearGradient() {
			return linearGradient;
		}

		public static RectF getOriginalFrame() {
			return originalFrame;
		}

		public static Paint getPaint() {
			return paint;
		}

		public static PaintCodeGradient getRadialGradient() {
			return radialGradient;
		}

		public static Path getRectangleBWVingettePath() {
			return rectangleBWVingettePath;
		}

		public static PaintCodeRadialGradient getRectangleBWVingettePathGradient() {
			return rectangleBWVingettePathGradient;
		}

		public static RectF getRectangleBWVingetteRect() {
			return rectangleBWVingetteRect;
		}

		public static Path getRectangleGreenBGPath() {
			return rectangleGreenBGPath;
		}

		public static PaintCodeLinearGradient getRectangleGreenBGPathGradient() {
			return rectangleGreenBGPathGradient;
		}

		public static RectF getRectangleGreenBGRect() {
			return rectangleGreenBGRect;
		}

		public static RectF getResizedFrame() {
			return resizedFrame;
		}

		public static void setLinearGradient(final PaintCodeGradient linearGradient) {
			CacheForCanvas1.linearGradient = linearGradient;
		}

		public static void setRadialGradient(final PaintCodeGradient radialGradient) {
			CacheForCanvas1.radialGradient = radialGradient;
		}
	}

	public static class GlobalCache {

		/**
		 * One multiply transfer mode, shared by all draws and set on the layer paint.
		 */
		static PorterDuffXfermode blendModeMultiply = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

		private GlobalCache() {
		}

	}

	/**
	 * Computes where a rect-shaped drawing lands inside target and writes it into result. For rect
	 * 1000x500 and target 800x800 the ratios are 0.8 and 1.6: AspectFit gives 800x400 at (0, 200,
	 * 800, 600), AspectFill gives 1600x800 at (-400, 0, 1200, 800), Center keeps 1000x500 at
	 * (-100, 150, 900, 650), and Stretch returns the target itself.
	 */
	public static void resizingBehaviorApply(final ResizingBehavior behavior, final RectF rect, final RectF target, final RectF result) {
		// A null target makes equals return false, and the null check then copies rect unchanged,
		// just as a target equal to rect does.
		if (rect.equals(target) || target == null) {
			result.set(rect);
			return;
		}

		if (behavior == ResizingBehavior.Stretch) {
			result.set(target);
			return;
		}

		// The ratios are taken as absolute values, so an inverted target still yields positive
		// scale factors.
		final float widthRatio = Math.abs(target.width() / rect.width());
		final float heightRatio = Math.abs(target.height() / rect.height());
		float boundsCalc = 0;
		switch (behavior) {
			case AspectFit: {
				boundsCalc = Math.min(widthRatio, heightRatio);
				break;
			}
			case AspectFill: {
				boundsCalc = Math.max(widthRatio, heightRatio);
				break;
			}
			case Center: {
				boundsCalc = 1f;
				break;
			}
		}

		final float w = Math.abs(rect.width() * boundsCalc);
		final float h = Math.abs(rect.height() * boundsCalc);

		// The scaled box is centered on the target's center, so AspectFill and Center may reach
		// past the target's edges.
		result.set(target.centerX() - w / 2f, target.centerY() - h / 2F, target.centerX() + w / 2f, target.centerY() + h / 2f);
	}
}
