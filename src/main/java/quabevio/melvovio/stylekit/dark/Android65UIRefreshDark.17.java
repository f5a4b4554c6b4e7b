package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

/**
 * Draws dark-theme icons laid out in a 24 by 24 design space and scaled onto a caller's target
 * frame. All drawing state lives in static caches, so calls share objects and must not overlap
 * across threads.
 */
public class Android65UIRefreshDark {
	/** Restyle Colors */
	public static int sk_baseIconColor;
	public static int sk_baseIconColorActive;
	public static int sk_baseIconColorTapped;

	/** Restyle Gradients */
	public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(new int[] { Android65UIRefreshDark.sk_iconGradientColor, Android65UIRefreshDark.sk_iconGradientColor2 }, new float[] { 0.0f, 1.0f });

	/** Resizing Behavior */
	public enum ResizingBehavior {
		AspectFit,
		AspectFill,
		Stretch,
		Center
	}

	/** Cache */
	public static class CacheForStorageOptionsIconDark {
		private static Paint paint = new Paint();
		/**
		 * This is the design-space frame that every path coordinate in this icon refers to.
		 * Changing its size without changing the 24f scale arguments would misplace the artwork.
		 */
		private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
		/**
		 * Receives the fitted target frame on every call. The caller owns nothing here, and the
		 * contents are only valid until the next draw of this icon.
		 */
		private static RectF resizedFrame = new RectF();
		private static RectF bezier2Rect = new RectF();
		private static Path bezier2Path = new Path();

		private CacheForStorageOptionsIconDark() {
		}

		public static Paint getPaint() {
			return paint;
		}

		public static RectF getOriginalFrame() {
			return originalFrame;
		}

		public static RectF getResizedFrame() {
			return resizedFrame;
		}

		public static RectF getBezier2Rect() {
			return bezier2Rect;
		}

		public static Path getBezier2Path() {
			return bezier2Path;
		}
	}

	/**
	 * Holds the cache for the sync icon. It keeps two paths because the icon is built from two
	 * separately drawn arrows.
	 */
	public static class CacheForSyncSettingsIconDark {
		private static Paint paint = new Paint();
		private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
		private static RectF resizedFrame = new RectF();
		private static RectF bezier5Rect = new RectF();
		private static Path bezier5Path = new Path();
		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForSyncSettingsIconDark() {
		}

		public static Paint getPaint() {
			return paint;
		}

		public static RectF getOriginalFrame() {
			return originalFrame;
		}

		public static RectF getResizedFrame() {
			return resizedFrame;
		}

		public static RectF getBezier5Rect() {
			return bezier5Rect;
		}

		public static Path getBezier5Path() {
			return bezier5Path;
		}

		public static RectF getBezierRect() {
			return bezierRect;
		}

		public static Path getBezierPath() {
			return bezierPath;
		}
	}

	/**
	 * Holds the cache for the store-home tab icon. Outline, inner cutout and star all share a
	 * single path.
	 */
	public static class CacheForTabStoreHomeIconDark2 {
		private static Paint paint = new Paint();
		private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
		private static RectF resizedFrame = new RectF();
		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForTabStoreHomeIconDark2() {
		}

		public static Paint getPaint() {
			return paint;
		}

		public static RectF getOriginalFrame() {
			return originalFrame;
		}

		public static RectF getResizedFrame() {
			return resizedFrame;
		}

		public static RectF getBezierRect() {
			return bezierRect;
		}

		public static Path getBezierPath() {
			return bezierPath;
		}
	}

	/** Drawing Methods */
	public static void drawStorageOptionsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {

		Paint stylePaint = CacheForStorageOptionsIconDark.getPaint();
		
		// The flag only chooses between two fixed colors. No blending or alpha change is applied.
		int selectedColor = inactive ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save();
		RectF resizedFrame = CacheForStorageOptionsIconDark.getResizedFrame();
		// Fits the 24 by 24 original frame into targetFrame according to resizing, and writes the
		// result into the cached resizedFrame.
		resizingBehaviorApply(resizing, CacheForStorageOptionsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		// Maps design units to target pixels. For example, a 48 by 48 resizedFrame gives a factor
		// of 48 / 24 = 2, so the point (5, 2) lands at (10, 4) plus the frame origin.
		CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		//// bezier2 Drawing
		RectF bezier2Rect = CacheForStorageOptionsIconDark.getBezier2Rect();
		// Records the artwork bounds in design units, from (5, 2) to (20, 22). Drawing does not
		// read this rectangle.
		bezier2Rect.set(5f, 2f, 20f, 22f);
		Path bezier2Path = CacheForStorageOptionsIconDark.getBezier2Path();
		// The path is cached and static, so it starts from the previous call's contents unless it
		// is cleared first. The sync icon calls reset() explicitly for this reason.
		CompositeKeyUpdater.addLineSegment(bezier2Path, 19, 4, 17, 4);
		bezier2Path.lineTo(17f, 8f);
		PathCommands.closeTrianglePath(bezier2Path, 19, 8, 19, 4);
		// Each moveTo begins a new subpath. The small rectangles are drawn as separate subpaths on
		// top of the outer outline.
		bezier2Path.moveTo(16f, 4f);
		bezier2Path.lineTo(14f, 4f);
		bezier2Path.cubicTo(14f, 4f, 14f, 5.44f, 14f, 6.59f);
		bezier2Path.cubicTo(14f, 6.66f, 14f, 6.73f, 14f, 6.8f);
		bezier2Path.cubicTo(14f, 7.47f, 14f, 8f, 14f, 8f);
		bezier2Path.lineTo(16f, 8f);
		bezier2Path.cubicTo(16f, 8f, 16f, 7.85f, 16f, 7.6f);
		bezier2Path.lineTo(16f, 7.53f);
		bezier2Path.cubicTo(16f, 6.47f, 16f, 4f, 16f, 4f);
		VectorPaths2.closeAndStartSubpath(bezier2Path, 13f, 4f, 11f, 4f);
		bezier2Path.cubicTo(11f, 4f, 11f, 4.52f, 11f, 5.18f);
		bezier2Path.cubicTo(11f, 5.31f, 11f, 5.45f, 11f, 5.6f);
		bezier2Path.cubicTo(11f, 6.71f, 11f, 8f, 11f, 8f);
		bezier2Path.lineTo(13f, 8f);
		bezier2Path.cubicTo(13f, 8f, 13f, 7.25f, 13f, 6.4f);
		bezier2Path.lineTo(13f, 6.12f);
		bezier2Path.cubicTo(13f, 5.08f, 13f, 4f, 13f, 4f);
		VectorPaths2.closeAndStartSubpath(bezier2Path, 10f, 5f, 8f, 5f);
		bezier2Path.lineTo(8f, 9f);
		bezier2Path.lineTo(10f, 9f);
		bezier2Path.cubicTo(10f, 9f, 10f, 6.01f, 10f, 5.2f);
		bezier2Path.cubicTo(10f, 5.07f, 10f, 5f, 10f, 5f);
		VectorPaths2.closeAndStartSubpath(bezier2Path, 19f, 11f, 6f, 11f);
		bezier2Path.lineTo(6f, 12f);
		PathCommands.closeTrianglePath(bezier2Path, 19, 12, 19, 11);
		// This subpath is the outer body with the clipped top-left corner, traced from (20, 3)
		// down and around back to (19, 2).
		bezier2Path.moveTo(20f, 3f);
		bezier2Path.lineTo(20f, 21f);
		bezier2Path.cubicTo(20f, 21.55f, 19.55f, 22f, 19f, 22f);
		bezier2Path.lineTo(6f, 22f);
		bezier2Path.cubicTo(5.45f, 22f, 5f, 21.55f, 5f, 21f);
		bezier2Path.lineTo(5f, 6f);
		bezier2Path.cubicTo(5f, 6f, 5.16f, 5.84f, 5.43f, 5.57f);
		bezier2Path.cubicTo(5.56f, 5.44f, 5.73f, 5.27f, 5.91f, 5.09f);
		bezier2Path.cubicTo(6.23f, 4.77f, 6.62f, 4.38f, 7f, 4f);
		bezier2Path.cubicTo(7.16f, 3.84f, 7.32f, 3.68f, 7.48f, 3.52f);
		bezier2Path.cubicTo(8.3f, 2.7f, 9f, 2f, 9f, 2f);
		bezier2Path.lineTo(19f, 2f);
		bezier2Path.cubicTo(19.55f, 2f, 20f, 2.45f, 20f, 3f);
		// The shared Paint keeps whatever the last icon set on it, including a shader, so its
		// state is re-established here before the fill.
		VectorPaths2.resetPathPaint(bezier2Path, stylePaint, Paint.ANTI_ALIAS_FLAG);
		stylePaint.setStyle(Style.FILL);
		CompositeKeyUpdater.fillPathWithColor(stylePaint, selectedColor, canvas, bezier2Path, stylePaint);
	}

	/**
	 * Draws a solid cart outline with wheels, then a gradient-filled basket over it.
	 */
	public static void drawStoreIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {

		Paint stylePaint = CacheForStoreIconDark.getPaint();
		
		int selectedColor = inactive ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save();
		RectF resizedFrame = CacheForStoreIconDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForStoreIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		//// bezier2 Drawing
		RectF bezier2Rect = CacheForStoreIconDark.getBezier2Rect();
		// The bounds run from x = 2 to 21.78 and from y = 5 to 20.5 in design units.
		bezier2Rect.set(2f, 5f, 21.78f, 20.5f);
		Path bezier2Path = CacheForStoreIconDark.getBezier2Path();
		CompositeKeyUpdater.addLineSegment(bezier2Path, 20.67f, 10, 19, 15);
		bezier2Path.lineTo(10f, 15f);
		bezier2Path.lineTo(5.23f, 5.46f);
		bezier2Path.cubicTo(5.1f, 5.2f, 4.78f, 5f, 4.51f, 5f);
		bezier2Path.lineTo(2.66f, 5f);
		bezier2Path.cubicTo(2.11f, 5f, 1.85f, 5.4f, 2.09f, 5.9f);
		bezier2Path.lineTo(2.21f, 6.17f);
		bezier2Path.cubicTo(2.45f, 6.67f, 3.1f, 7.07f, 3.64f, 7.07f);
		bezier2Path.lineTo(3.6f, 7.07f);
		bezier2Path.cubicTo(4.15f, 7.07f, 4.78f, 7.47f, 5.01f, 7.99f);
		bezier2Path.lineTo(8.59f, 16.08f);
		bezier2Path.cubicTo(8.82f, 16.59f, 9.44f, 17f, 10.01f, 17f);
		bezier2Path.lineTo(18.93f, 17f);
		bezier2Path.cubicTo(19.49f, 17f, 20.05f, 16.57f, 20.19f, 16.04f);
		bezier2Path.lineTo(21.75f, 9.96f);
		bezier2Path.cubicTo(21.89f, 9.43f, 21.55f, 9f, 21f, 9f);
		bezier2Path.cubicTo(21f, 9f, 21f, 9f, 20.99f, 9f);
		bezier2Path.lineTo(11.51f, 9f);
		bezier2Path.cubicTo(11.22f, 9f, 11f, 9.22f, 11f, 9.5f);
		bezier2Path.cubicTo(11f, 9.77f, 11.23f, 10f, 11.51f, 10f);
		// The wheels follow as closed circles of radius 1.25, centred at (10.25, 19.25) and
		// (18.25, 19.25).
		CompositeKeyUpdater.appendCurveClosed(bezier2Path, 20.67f, 10, 10.25f, 20.5f);
		bezier2Path.cubicTo(9.56f, 20.5f, 9f, 19.94f, 9f, 19.25f);
		bezier2Path.cubicTo(9f, 18.56f, 9.56f, 18f, 10.25f, 18f);
		bezier2Path.cubicTo(10.94f, 18f, 11.5f, 18.56f, 11.5f, 19.25f);
		bezier2Path.cubicTo(11.5f, 19.94f, 10.94f, 20.5f, 10.25f, 20.5f);
		bezier2Path.close();
		bezier2Path.moveTo(18.25f, 20.5f);
		bezier2Path.cubicTo(17.56f, 20.5f, 17f, 19.94f, 17f, 19.25f);
		bezier2Path.cubicTo(17f, 18.56f, 17.56f, 18f, 18.25f, 18f);
		bezier2Path.cubicTo(18.94f, 18f, 19.5f, 18.56f, 19.5f, 19.25f);
		bezier2Path.cubicTo(19.5f, 19.94f, 18.94f, 20.5f, 18.25f, 20.5f);
		VectorPaths2.resetPathPaint(bezier2Path, stylePaint, Paint.ANTI_ALIAS_FLAG);
		// Even-odd filling keeps overlapping subpaths from filling solid, so enclosed regions show
		// through.
		bezier2Path.setFillType(FillType.EVEN_ODD);
		stylePaint.setStyle(Style.FILL);
		stylePaint.setColor(selectedColor);
		canvas.drawPath(bezier2Path, stylePaint);

		//// bezier3 Drawing
		RectF bezier3Rect = CacheForStoreIconDark.getBezier3Rect();
		bezier3Rect.set(7.5f, 10f, 20.67f, 15f);
		Path bezier3Path = CacheForStoreIconDark.getBezier3Path();
		CompositeKeyUpdater.addLineSegment(bezier3Path, 7.5f, 10, 20.67f, 10);
		bezier3Path.lineTo(19f, 15f);
		PathCommands.closeTrianglePath(bezier3Path, 10, 15, 7.5f, 10);
		CompositeKeyUpdater.applyPaintStyle(stylePaint, Paint.ANTI_ALIAS_FLAG, bezier3Path, FillType.EVEN_ODD, Style.FILL);
		// The shader is set after the solid color and stays on the shared Paint after this call.
		// Any later user of the Paint has to reset it.
		stylePaint.setShader(CacheForStoreIconDark.getBezier3Gradient() //
				.get(sk_iconGradient, 20.67f, 15f, 7.68f, 10.07f));
		canvas.drawPath(bezier3Path, stylePaint);

		// This restore pairs with the save above, so the caller's canvas transform is left
		// unchanged.
		canvas.restore();
	}

	/**
	 * Draws the same artwork as drawStoreIconDark, but the inactive color is
	 * sk_baseIconColorActive rather than the tapped color.
	 */
	public static void drawStoreIconTabBarDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {

		Paint stylePaint = CacheForStoreIconTabBarDark.getPaint();
		
		int selectedColor = inactive ? sk_baseIconColorActive : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save();
		RectF resizedFrame = CacheForStoreIconTabBarDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForStoreIconTabBarDark.getOriginalFrame(), targetFrame, resizedFrame);
		CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		//// bezier2 Drawing
		RectF bezier2Rect = CacheForStoreIconTabBarDark.getBezier2Rect();
		bezier2Rect.set(2f, 5f, 21.78f, 20.5f);
		Path bezier2Path = CacheForStoreIconTabBarDark.getBezier2Path();
		CompositeKeyUpdater.addLineSegment(bezier2Path, 20.67f, 10, 19, 15);
		bezier2Path.lineTo(10f, 15f);
		bezier2Path.lineTo(5.23f, 5.46f);
		bezier2Path.cubicTo(5.1f, 5.2f, 4.78f, 5f, 4.51f, 5f);
		bezier2Path.lineTo(2.66f, 5f);
		bezier2Path.cubicTo(2.11f, 5f, 1.85f, 5.4f, 2.09f, 5.9f);
		bezier2Path.lineTo(2.21f, 6.17f);
		bezier2Path.cubicTo(2.45f, 6.67f, 3.1f, 7.07f, 3.64f, 7.07f);
		bezier2Path.lineTo(3.6f, 7.07f);
		bezier2Path.cubicTo(4.15f, 7.07f, 4.78f, 7.47f, 5.01f, 7.99f);
		bezier2Path.lineTo(8.59f, 16.08f);
		bezier2Path.cubicTo(8.82f, 16.59f, 9.44f, 17f, 10.01f, 17f);
		bezier2Path.lineTo(18.93f, 17f);
		bezier2Path.cubicTo(19.49f, 17f, 20.05f, 16.57f, 20.19f, 16.04f);
		bezier2Path.lineTo(21.75f, 9.96f);
		bezier2Path.cubicTo(21.89f, 9.43f, 21.55f, 9f, 21f, 9f);
		bezier2Path.cubicTo(21f, 9f, 21f, 9f, 20.99f, 9f);
		bezier2Path.lineTo(11.51f, 9f);
		bezier2Path.cubicTo(11.22f, 9f, 11f, 9.22f, 11f, 9.5f);
		bezier2Path.cubicTo(11f, 9.77f, 11.23f, 10f, 11.51f, 10f);
		CompositeKeyUpdater.appendCurveClosed(bezier2Path, 20.67f, 10, 10.25f, 20.5f);
		bezier2Path.cubicTo(9.56f, 20.5f, 9f, 19.94f, 9f, 19.25f);
		bezier2Path.cubicTo(9f, 18.56f, 9.56f, 18f, 10.25f, 18f);
		bezier2Path.cubicTo(10.94f, 18f, 11.5f, 18.56f, 11.5f, 19.25f);
		bezier2Path.cubicTo(11.5f, 19.94f, 10.94f, 20.5f, 10.25f, 20.5f);
		bezier2Path.close();
		bezier2Path.moveTo(18.25f, 20.5f);
		bezier2Path.cubicTo(17.56f, 20.5f, 17f, 19.94f, 17f, 19.25f);
		bezier2Path.cubicTo(17f, 18.56f, 17.56f, 18f, 18.25f, 18f);
		bezier2Path.cubicTo(18.94f, 18f, 19.5f, 18.56f, 19.5f, 19.25f);
		bezier2Path.cubicTo(19.5f, 19.94f, 18.94f, 20.5f, 18.25f, 20.5f);
		VectorPaths2.resetPathPaint(bezier2Path, stylePaint, Paint.ANTI_ALIAS_FLAG);
		bezier2Path.setFillType(FillType.EVEN_ODD);
		stylePaint.setStyle(Style.FILL);
		stylePaint.setColor(selectedColor);
		canvas.drawPath(bezier2Path, stylePaint);

		//// bezier3 Drawing
		RectF bezier3Rect = CacheForStoreIconTabBarDark.getBezier3Rect();
		bezier3Rect.set(7.5f, 10f, 20.67f, 15f);
		Path bezier3Path = CacheForStoreIconTabBarDark.getBezier3Path();
		CompositeKeyUpdater.addLineSegment(bezier3Path, 7.5f, 10, 20.67f, 10);
		bezier3Path.lineTo(19f, 15f);
		PathCommands.closeTrianglePath(bezier3Path, 10, 15, 7.5f, 10);
		CompositeKeyUpdater.applyPaintStyle(stylePaint, Paint.ANTI_ALIAS_FLAG, bezier3Path, FillType.EVEN_ODD, Style.FILL);
		stylePaint.setShader(CacheForStoreIconTabBarDark.getBezier3Gradient() //
				.get(sk_iconGradient, 20.67f, 15f, 7.68f, 10.07f));
		canvas.drawPath(bezier3Path, stylePaint);

		canvas.restore();
	}

	/**
	 * Draws two curved arrows, each filled in selectedColor.
	 */
	public static void drawSyncSettingsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {

		Paint stylePaint = CacheForSyncSettingsIconDark.getPaint();
		
		int selectedColor = inactive ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save();
		RectF resizedFrame = CacheForSyncSettingsIconDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForSyncSettingsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		//// bezier5 Drawing
		RectF bezier5Rect = CacheForSyncSettingsIconDark.getBezier5Rect();
		bezier5Rect.set(3f, 1f, 16f, 18.4f);
		Path bezier5Path = CacheForSyncSettingsIconDark.getBezier5Path();
		// Clears the cached path so that geometry from the previous call is not appended twice.
		bezier5Path.reset();
		bezier5Path.moveTo(11f, 1f);
		bezier5Path.cubicTo(11f, 1f, 16f, 6f, 16f, 6f);
		bezier5Path.lineTo(11f, 11f);
		bezier5Path.lineTo(11f, 6.5f);
		bezier5Path.cubicTo(7.69f, 6.5f, 5f, 9.19f, 5f, 12.5f);
		bezier5Path.cubicTo(5f, 14.28f, 5.78f, 15.89f, 7.01f, 16.99f);
		// The arc ends at (5.6, 18.4), which sets the bottom of the recorded bounds at 18.4.
		bezier5Path.cubicTo(6.5f, 17.5f, 6.03f, 17.97f, 5.6f, 18.4f);
		bezier5Path.cubicTo(4f, 16.94f, 3f, 14.84f, 3f, 12.5f);
		bezier5Path.cubicTo(3f, 8.08f, 6.58f, 4.5f, 11f, 4.5f);
		CompositeKeyUpdater.strokeOrFill(bezier5Path, 11f, 1f, stylePaint, Paint.ANTI_ALIAS_FLAG);
		stylePaint.setStyle(Style.FILL);
		stylePaint.setColor(selectedColor);
		canvas.drawPath(bezier5Path, stylePaint);

		//// bezier Drawing
		RectF bezierRect = CacheForSyncSettingsIconDark.getBezierRect();
		// The second arrow mirrors the first and is offset to the lower right, within (8, 5.32) to
		// (21, 22.5).
		bezierRect.set(8f, 5.32f, 21f, 22.5f);
		Path bezierPath = CacheForSyncSettingsIconDark.getBezierPath();
		bezierPath.reset();
		bezierPath.moveTo(21f, 11f);
		bezierPath.cubicTo(21f, 15.42f, 17.42f, 19f, 13f, 19f);
		bezierPath.lineTo(13f, 22.5f);
		bezierPath.lineTo(8f, 17.5f);
		bezierPath.lineTo(13f, 12.5f);
		bezierPath.lineTo(13f, 17f);
		bezierPath.cubicTo(16.31f, 17f, 19f, 14.31f, 19f, 11f);
		bezierPath.cubicTo(19f, 9.33f, 18.32f, 7.82f, 17.22f, 6.73f);
		bezierPath.cubicTo(17.7f, 6.25f, 18.18f, 5.77f, 18.63f, 5.32f);
		bezierPath.cubicTo(20.09f, 6.77f, 21f, 8.78f, 21f, 11f);
		bezierPath.close();
		// reset() also clears the flags, so anti-aliasing must be set again after it and not
		// before.
		stylePaint.reset();
		stylePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		stylePaint.setStyle(Style.FILL);
		stylePaint.setColor(selectedColor);
		canvas.drawPath(bezierPath, stylePaint);
		// This restore pairs with the earlier save and undoes the frame transform.
		canvas.restore();
	}

	/**
	 * Draws a page outline with a star. The inactive color is sk_baseIconColorActive.
	 */
	public static void drawTabStoreHomeIconDark2(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {
	
	    Paint stylePaint = CacheForTabStoreHomeIconDark2.getPaint();
	    
	    //// Actual Color
	    int selectedColor = inactive ? sk_baseIconColorActive : sk_baseIconColor;
	
	    //// Resize to Target Frame
	    canvas.save();
	    RectF resizedFrame = CacheForTabStoreHomeIconDark2.getResizedFrame();
	    resizingBehaviorApply(resizing, CacheForTabStoreHomeIconDark2.getOriginalFrame(), targetFrame, resizedFrame);
	    CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));
	
	    //// bezier Drawing
	    RectF bezierRect = CacheForTabStoreHomeIconDark2.getBezierRect();
	    // The outer page spans 16 by 20 design units, from (4, 2) to (20, 22).
	    bezierRect.set(4.0f, 2.0f, 20.0f, 22.0f);
	    Path bezierPath = CacheForTabStoreHomeIconDark2.getBezierPath();
	    CompositeKeyUpdater.addLineSegment(bezierPath, 4, 2, 20, 2);
	    bezierPath.lineTo(20.0f, 22.0f);
	    PathCommands.closeTrianglePath(bezierPath, 4, 22, 4, 2);
	    // The inner rectangle from (7, 4) to (18, 20) becomes a hole under even-odd filling, which
	    // leaves a 3-unit left margin and a 2-unit border elsewhere.
	    bezierPath.moveTo(7.0f, 4.0f);
	    bezierPath.lineTo(7.0f, 20.0f);
	    bezierPath.lineTo(18.0f, 20.0f);
	    PathCommands.closeTrianglePath(bezierPath, 18, 4, 7, 4);
	    // The star sits inside the hole, so even-odd filling makes it solid again.
	    bezierPath.moveTo(12.5f, 13.75f);
	    bezierPath.lineTo(9.85f, 15.14f);
	    bezierPath.lineTo(10.36f, 12.2f);
	    bezierPath.lineTo(8.22f, 10.11f);
	    bezierPath.lineTo(11.18f, 9.68f);
	    bezierPath.lineTo(12.5f, 7.0f);
	    bezierPath.lineTo(13.82f, 9.68f);
	    bezierPath.lineTo(16.78f, 10.11f);
	    bezierPath.lineTo(14.64f, 12.2f);
	    PathCommands.closeTrianglePath(bezierPath, 15.15f, 15.14f, 12.5f, 13.75f);
	    stylePaint.reset();
	    stylePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	    // The fill type must be set before the path is drawn, because the Paint carries no fill
	    // rule.
	    bezierPath.setFillType(FillType.EVEN_ODD);
	    stylePaint.setStyle(Style.FILL);
	    CompositeKeyUpdater.fillPathWithColor(stylePaint, selectedColor, canvas, bezierPath, stylePaint);
	}
}
