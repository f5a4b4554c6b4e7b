package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.DrawingUtils;
import unnamed.PathCommands;

/**
 * Dark-theme icon drawing routines. Each draw method maps a fixed 24x24 design frame into the
 * caller's target rectangle and fills its paths in the base or tapped icon color. Paths, rects and
 * paints come from static per-icon caches and are rebuilt on every call, so the methods are not
 * reentrant and must be called from one thread, normally the UI thread.
 */
public class Android65UIRefreshDark {

	public static int sk_baseIconColor;
	public static int sk_baseIconColorTapped;
	/**
	 * This initializer reads the two gradient color fields while the class is being initialized.
	 * Any of those fields not yet assigned at that point will contribute 0, which is fully
	 * transparent black. Keep their declarations textually before this one, or the gradient will
	 * silently lose its colors.
	 */
	public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(new int[]{Android65UIRefreshDark.sk_iconGradientColor,
			Android65UIRefreshDark.sk_iconGradientColor2}, new float[]{0.0F, 1.0F});

	/**
	 * Controls how the 24x24 design frame is fitted into the target frame by
	 * resizingBehaviorApply. AspectFit and AspectFill keep proportions, Stretch does not, and
	 * Center keeps the design size.
	 */
	public enum ResizingBehavior {
		AspectFit,
		AspectFill,
		Stretch,
		Center,

	}

	//// Drawing Methods

	public static void drawScrollingOptionsIconDark (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isActive) {
		// The cached paint is shared by every call to this method and is fully reset before each
		// fill below. Any state set here would leak into the next draw only if a reset step were
		// removed.
		Paint paint = CacheForScrollingOptionsIconDark.getPaint();
		// Local Colors
		int _sk_baseIconColor3 = isActive ? sk_baseIconColorTapped : sk_baseIconColor;
		// Every transform that follows depends on this save. The restore at the end of the method
		// must stay paired with it, or later drawing on the same canvas inherits this icon's
		// translation and scale.
		canvas.save();
		// Resize to Target Frame
		RectF resizedFrame = CacheForScrollingOptionsIconDark.getResizedFrame();
		// This writes the fitted rectangle into the cached resizedFrame. The translate and scale
		// on the next line read from it, so the order matters.
		resizingBehaviorApply(resizing, CacheForScrollingOptionsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		// Translate and resize to remainder
		CompositeKeyUpdater.scaleToFrame(resizedFrame, 24f, canvas, DrawingUtils.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		RectF settingsGearRect = CacheForScrollingOptionsIconDark.getSettingsGearRect();
		// These bounds are only stored in the cache. The path below is what actually gets drawn,
		// so the two can drift apart without any visible effect.
		settingsGearRect.set(13f, 14f, 22f, 23f);
		Path settingsGearPath = CacheForScrollingOptionsIconDark.getSettingsGearPath();
		// The cached path keeps its contours from the previous call. Without this reset the gear
		// would be appended again on every draw.
		settingsGearPath.reset();
		settingsGearPath.moveTo(18f, 14f);
		settingsGearPath.cubicTo(18f, 14f, 18f, 14.4f, 18f, 15.04f);
		settingsGearPath.cubicTo(18.45f, 15.1f, 18.87f, 15.25f, 19.24f, 15.46f);
		settingsGearPath.cubicTo(19.37f, 15.54f, 19.48f, 15.61f, 19.6f, 15.7f);
		settingsGearPath.cubicTo(20.04f, 15.25f, 20.33f, 14.96f, 20.33f, 14.96f);
		settingsGearPath.cubicTo(20.33f, 14.96f, 20.88f, 15.52f, 21.01f, 15.65f);
		settingsGearPath.cubicTo(21.03f, 15.67f, 20.75f, 15.96f, 20.3f, 16.4f);
		settingsGearPath.cubicTo(20.65f, 16.86f, 20.88f, 17.41f, 20.96f, 18f);
		settingsGearPath.lineTo(22f, 18f);
		settingsGearPath.lineTo(22f, 19f);
		settingsGearPath.lineTo(20.96f, 19f);
		settingsGearPath.cubicTo(20.88f, 19.59f, 20.65f, 20.14f, 20.3f, 20.6f);
		settingsGearPath.cubicTo(20.72f, 21.01f, 21.04f, 21.33f, 21.04f, 21.33f);
		settingsGearPath.lineTo(20.33f, 22.04f);
		settingsGearPath.cubicTo(20.33f, 22.04f, 20.01f, 21.72f, 19.6f, 21.3f);
		settingsGearPath.cubicTo(19.14f, 21.65f, 18.59f, 21.88f, 18f, 21.96f);
		settingsGearPath.cubicTo(18f, 22.6f, 18f, 23f, 18f, 23f);
		settingsGearPath.lineTo(17f, 23f);
		settingsGearPath.cubicTo(17f, 23f, 17f, 22.6f, 17f, 21.96f);
		settingsGearPath.cubicTo(16.41f, 21.88f, 15.86f, 21.65f, 15.4f, 21.3f);
		settingsGearPath.cubicTo(14.96f, 21.75f, 14.67f, 22.04f, 14.67f, 22.04f);
		settingsGearPath.lineTo(13.96f, 21.33f);
		settingsGearPath.cubicTo(13.96f, 21.33f, 14.25f, 21.04f, 14.7f, 20.6f);
		settingsGearPath.cubicTo(14.35f, 20.14f, 14.12f, 19.59f, 14.04f, 19f);
		settingsGearPath.lineTo(13f, 19f);
		settingsGearPath.lineTo(13f, 18f);
		settingsGearPath.lineTo(14.04f, 18f);
		settingsGearPath.cubicTo(14.12f, 17.41f, 14.35f, 16.86f, 14.7f, 16.4f);
		settingsGearPath.cubicTo(14.28f, 15.99f, 13.96f, 15.67f, 13.96f, 15.67f);
		settingsGearPath.lineTo(14.67f, 14.96f);
		settingsGearPath.cubicTo(14.67f, 14.96f, 14.99f, 15.28f, 15.4f, 15.7f);
		settingsGearPath.cubicTo(15.86f, 15.35f, 16.41f, 15.12f, 17f, 15.04f);
		settingsGearPath.cubicTo(17f, 14.4f, 17f, 14f, 17f, 14f);
		DrawingUtils.closeWithLines(settingsGearPath, 18f, 14f, 18f, 14f);
		// This inner circle is drawn as a second contour inside the gear. It only becomes a hole
		// if the fill rule set by resetPathPaint treats it as one. No EVEN_ODD fill type is set
		// here, unlike in the search icons.
		settingsGearPath.moveTo(17.5f, 17f);
		settingsGearPath.cubicTo(16.67f, 17f, 16f, 17.67f, 16f, 18.5f);
		settingsGearPath.cubicTo(16f, 19.33f, 16.67f, 20f, 17.5f, 20f);
		settingsGearPath.cubicTo(18.33f, 20f, 19f, 19.33f, 19f, 18.5f);
		settingsGearPath.cubicTo(19f, 18.04f, 18.79f, 17.62f, 18.46f, 17.35f);
		settingsGearPath.cubicTo(18.2f, 17.13f, 17.86f, 17f, 17.5f, 17f);
		PathCommands.resetPathPaint(settingsGearPath, paint, Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(_sk_baseIconColor3);
		canvas.drawPath(settingsGearPath, paint);

		RectF borderRect = CacheForScrollingOptionsIconDark.getBorderRect();
		borderRect.set(2f, 2f, 19f, 22f);
		Path borderPath = CacheForScrollingOptionsIconDark.getBorderPath();
		borderPath.reset();
		borderPath.moveTo(19f, 3f);
		borderPath.cubicTo(19f, 3f, 19f, 9.14f, 19f, 13.21f);
		borderPath.cubicTo(18.52f, 13.07f, 18.02f, 13f, 17.5f, 13f);
		borderPath.cubicTo(17.33f, 13f, 17.16f, 13.01f, 17f, 13.02f);
		borderPath.cubicTo(17f, 9.77f, 17f, 4.5f, 17f, 4.5f);
		borderPath.cubicTo(17f, 4.22f, 16.78f, 4f, 16.5f, 4f);
		borderPath.lineTo(13.3f, 4f);
		borderPath.lineTo(11.4f, 2f);
		borderPath.cubicTo(11.4f, 2f, 14.31f, 2f, 15.16f, 2f);
		borderPath.cubicTo(16.84f, 2f, 18f, 2f, 18f, 2f);
		borderPath.cubicTo(18.55f, 2f, 19f, 2.45f, 19f, 3f);
		// This closes the right-hand page edge and starts a second contour at (5.7, 4). The left
		// edge that follows, and the line at 116, return to that same point.
		PathCommands.closeAndStartLine(borderPath, 5.7f, 4f, 4.5f, 4f);
		borderPath.cubicTo(4.22f, 4f, 4f, 4.22f, 4f, 4.5f);
		borderPath.lineTo(4f, 19.5f);
		borderPath.cubicTo(4f, 19.78f, 4.22f, 20f, 4.5f, 20f);
		borderPath.lineTo(12.21f, 20f);
		// The curve cuts the page corner around the gear area at (13, 14)-(22, 23). This keeps the
		// border and the gear from overlapping.
		borderPath.cubicTo(12.42f, 20.74f, 12.78f, 21.42f, 13.26f, 22f);
		borderPath.lineTo(3f, 22f);
		borderPath.cubicTo(2.45f, 22f, 2f, 21.55f, 2f, 21f);
		borderPath.lineTo(2f, 3f);
		borderPath.cubicTo(2f, 2.46f, 2.43f, 2.02f, 2.97f, 2f);
		borderPath.cubicTo(2.97f, 2f, 4.85f, 2f, 7.5f, 2f);
		CompositeKeyUpdater.lineCloseResetPaint(borderPath, 5.7f, 4f, paint, Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(_sk_baseIconColor3);
		canvas.drawPath(borderPath, paint);

		RectF doubleArrowRect = CacheForScrollingOptionsIconDark.getDoubleArrowRect();
		doubleArrowRect.set(5.75f, 2f, 13.25f, 19f);
		Path doubleArrowPath = CacheForScrollingOptionsIconDark.getDoubleArrowPath();
		doubleArrowPath.reset();
		doubleArrowPath.moveTo(9.5f, 2f);
		doubleArrowPath.cubicTo(9.5f, 2f, 13.25f, 6f, 13.25f, 6f);
		doubleArrowPath.lineTo(11f, 6f);
		doubleArrowPath.cubicTo(11f, 8.09f, 11f, 12.91f, 11f, 15f);
		doubleArrowPath.lineTo(13.25f, 15f);
		doubleArrowPath.lineTo(9.5f, 19f);
		doubleArrowPath.lineTo(5.75f, 15f);
		doubleArrowPath.lineTo(8f, 15f);
		doubleArrowPath.cubicTo(8f, 12.91f, 8f, 8.09f, 8f, 6f);
		DrawingUtils.closeWithLines(doubleArrowPath, 5.75f, 6f, 9.5f, 2f);
		// This sets paint state in one call, where the other fills use separate calls. The
		// resulting paint state must end up the same for the arrow to match the other parts.
		PathCommands.resetPaint(paint, Paint.ANTI_ALIAS_FLAG, Paint.Style.FILL, _sk_baseIconColor3);
		canvas.drawPath(doubleArrowPath, paint);

		canvas.restore();
	}

	/**
	 * Holds reusable objects so drawing allocates nothing per frame. The originalFrame is the
	 * 24x24 design space that every coordinate below assumes.
	 */
	static public class CacheForSearchHistoryIconDark {
		private static Paint paint = new Paint();
		private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
		private static RectF resizedFrame = new RectF();
		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		static public Path getBezierPath() {
			return bezierPath;
		}

		static public RectF getBezierRect() {
			return bezierRect;
		}

		static public RectF getOriginalFrame() {
			return originalFrame;
		}

		/**
		 * Never instantiated; the class only serves as a holder for static state.
		 */
		private CacheForSearchHistoryIconDark() { }

		static public Paint getPaint() {
			return paint;
		}

		static public RectF getResizedFrame() {
			return resizedFrame;
		}
	}

	public static void drawSearchHistoryIconDark (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isActive) {
		Paint paint = CacheForSearchHistoryIconDark.getPaint();
		// Local Colors
		int _sk_baseIconColor_LocalData_colorToUse = isActive ? sk_baseIconColorTapped : sk_baseIconColor;
		canvas.save();
		// Resize to Target Frame
		RectF resizedFrame = CacheForSearchHistoryIconDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForSearchHistoryIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		// Translate and resize to remainder
		CompositeKeyUpdater.scaleToFrame(resizedFrame, 24f, canvas, DrawingUtils.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		RectF bezierRect = CacheForSearchHistoryIconDark.getBezierRect();
		bezierRect.set(2f, 2f, 22f, 22f);
		Path bezierPath = CacheForSearchHistoryIconDark.getBezierPath();
		bezierPath.reset();
		bezierPath.moveTo(12f, 22f);
		bezierPath.cubicTo(17.52f, 22f, 22f, 17.52f, 22f, 12f);
		bezierPath.cubicTo(22f, 6.48f, 17.52f, 2f, 12f, 2f);
		bezierPath.cubicTo(6.48f, 2f, 2f, 6.48f, 2f, 12f);
		bezierPath.cubicTo(2f, 17.52f, 6.48f, 22f, 12f, 22f);
		// Closes the outer disc and starts the next contour at (12.18, 20.5). Each of the nested
		// circles becomes a separate contour. With the EVEN_ODD fill set at 209, they alternate
		// between filled and empty, which yields a ring with a filled inner disc.
		CompositeKeyUpdater.closeMoveLine(bezierPath, 12f, 22f, 12.18f, 20.5f);
		bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12.18f);
		bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12.18f, 3.5f);
		bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12.18f);
		bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12.18f, 20.5f);
		CompositeKeyUpdater.closeMoveLine(bezierPath, 12.18f, 20.5f, 12.16f, 19.5f);
		bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
		bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
		bezierPath.cubicTo(7.86f, 4.5f, 4.5f, 7.86f, 4.5f, 12.16f);
		bezierPath.cubicTo(4.5f, 16.14f, 7.86f, 19.5f, 12.16f, 19.5f);
		// The clock hands start at (12, 12.42) inside the innermost disc. Under EVEN_ODD they are
		// cut out of that disc instead of being added to it.
		CompositeKeyUpdater.closeMoveLine(bezierPath, 12.16f, 19.5f, 12f, 12.42f);
		bezierPath.lineTo(12f, 7f);
		bezierPath.cubicTo(12f, 6.22f, 13f, 6.22f, 13f, 7f);
		bezierPath.lineTo(13f, 13.42f);
		bezierPath.lineTo(7f, 13.42f);
		DrawingUtils.closeWithLines(bezierPath, 7f, 12.42f, 12f, 12.42f);
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The fill type has to be set before drawing. Otherwise the default winding rule would
		// fill the nested circles solid.
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL);
		// Draws the path in the given color and restores the canvas
		CompositeKeyUpdater.fillAndRestore(paint, _sk_baseIconColor_LocalData_colorToUse, canvas, bezierPath, paint);
	}

	static public class CacheForSavedSearchRangeIconDark {
		private static Paint paint = new Paint();
		private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
		private static RectF resizedFrame = new RectF();
		private static RectF bezier7Rect = new RectF();
		private static Path bezier7Path = new Path();
		private static RectF rectangleRect = new RectF();
		private static Path rectanglePath = new Path();

		static public Path getBezier7Path() {
			return bezier7Path;
		}

		static public RectF getBezier7Rect() {
			return bezier7Rect;
		}

		static public RectF getOriginalFrame() {
			return originalFrame;
		}

		private CacheForSavedSearchRangeIconDark() { }

		static public Paint getPaint() {
			return paint;
		}

		static public Path getRectanglePath() {
			return rectanglePath;
		}

		static public RectF getRectangleRect() {
			return rectangleRect;
		}

		static public RectF getResizedFrame() {
			return resizedFrame;
		}
	}

	public static void drawSavedSearchRangeIconDark (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isActive) {
		Paint paint = CacheForSavedSearchRangeIconDark.getPaint();
		// Local Colors
		int _sk_baseIconColor_LocalData_colorToUse = isActive ? sk_baseIconColorTapped : sk_baseIconColor;
		canvas.save();
		// Resize to Target Frame
		RectF resizedFrame = CacheForSavedSearchRangeIconDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForSavedSearchRangeIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		// Translate and resize to remainder
		CompositeKeyUpdater.scaleToFrame(resizedFrame, 24f, canvas, DrawingUtils.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		RectF bezier7Rect = CacheForSavedSearchRangeIconDark.getBezier7Rect();
		bezier7Rect.set(4f, 2f, 21f, 22f);
		Path bezier7Path = CacheForSavedSearchRangeIconDark.getBezier7Path();
		// startLine is used here without a reset of the path. Whether old contours are cleared
		// depends on that helper. If it does not reset the path, the shape accumulates across
		// draws.
		CompositeKeyUpdater.startLine(bezier7Path, 21f, 4f, 21f, 20f);
		bezier7Path.cubicTo(21f, 21.1f, 20.1f, 22f, 19f, 22f);
		bezier7Path.lineTo(4f, 22f);
		bezier7Path.cubicTo(4f, 22f, 4f, 19.96f, 4f, 17.18f);
		bezier7Path.cubicTo(4f, 12.73f, 4f, 6.38f, 4f, 3.51f);
		bezier7Path.cubicTo(4f, 2.57f, 4f, 2f, 4f, 2f);
		bezier7Path.lineTo(7f, 2f);
		bezier7Path.lineTo(7f, 13f);
		bezier7Path.lineTo(8f, 12f);
		bezier7Path.cubicTo(8f, 13.45f, 8f, 15.86f, 8f, 17.03f);
		bezier7Path.cubicTo(8f, 18.79f, 8f, 20f, 8f, 20f);
		bezier7Path.lineTo(18f, 20f);
		bezier7Path.cubicTo(18.55f, 20f, 19f, 19.55f, 19f, 19f);
		bezier7Path.lineTo(19f, 5f);
		bezier7Path.cubicTo(19f, 4.45f, 18.55f, 4f, 18f, 4f);
		bezier7Path.lineTo(13f, 4f);
		bezier7Path.cubicTo(13f, 2.81f, 13f, 2f, 13f, 2f);
		bezier7Path.lineTo(19f, 2f);
		bezier7Path.cubicTo(20.1f, 2f, 21f, 2.9f, 21f, 4f);
		PathCommands.resetPathPaint(bezier7Path, paint, Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(_sk_baseIconColor_LocalData_colorToUse);
		canvas.drawPath(bezier7Path, paint);

		RectF rectangleRect = CacheForSavedSearchRangeIconDark.getRectangleRect();
		rectangleRect.set(8f, 2f, 12f, 11f);
		Path rectanglePath = CacheForSavedSearchRangeIconDark.getRectanglePath();
		// This notch at (10, 9.2) gives the bookmark shape at the bottom of the 8..12 strip.
		CompositeKeyUpdater.startLine(rectanglePath, 8f, 11f, 10f, 9.2f);
		rectanglePath.lineTo(12f, 11f);
		rectanglePath.lineTo(12f, 2f);
		DrawingUtils.closeWithLines(rectanglePath, 8f, 2f, 8f, 11f);
		PathCommands.resetPaint(paint, Paint.ANTI_ALIAS_FLAG, Paint.Style.FILL, _sk_baseIconColor_LocalData_colorToUse);
		canvas.drawPath(rectanglePath, paint);

		canvas.restore();
	}

	public static void drawSearchIconDark (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isActive) {
		Paint paint = CacheForSearchIconDark.getPaint();
		// Local Colors
		int _sk_baseIconColor_LocalData_colorToUse = isActive ? sk_baseIconColorTapped : sk_baseIconColor;
		canvas.save();
		// Resize to Target Frame
		RectF resizedFrame = CacheForSearchIconDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForSearchIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		// Translate and resize to remainder
		CompositeKeyUpdater.scaleToFrame(resizedFrame, 24f, canvas, DrawingUtils.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		RectF bezierRect = CacheForSearchIconDark.getBezierRect();
		bezierRect.set(3f, 4f, 20.98f, 21.98f);
		Path bezierPath = CacheForSearchIconDark.getBezierPath();
		// The lens and the handle form one outer contour. The hole at 331 only shows because of
		// the EVEN_ODD fill type set at 337.
		CompositeKeyUpdater.startLine(bezierPath, 15.57f, 15.24f, 20.68f, 20.43f);
		bezierPath.cubicTo(21.08f, 20.83f, 21.07f, 21.46f, 20.68f, 21.86f);
		bezierPath.lineTo(20.86f, 21.68f);
		bezierPath.cubicTo(20.47f, 22.08f, 19.84f, 22.08f, 19.46f, 21.69f);
		bezierPath.lineTo(14.34f, 16.49f);
		bezierPath.cubicTo(13.15f, 17.44f, 11.64f, 18f, 10f, 18f);
		bezierPath.cubicTo(6.13f, 18f, 3f, 14.87f, 3f, 11f);
		bezierPath.cubicTo(3f, 7.13f, 6.13f, 4f, 10f, 4f);
		bezierPath.cubicTo(13.87f, 4f, 17f, 7.13f, 17f, 11f);
		bezierPath.cubicTo(17f, 12.6f, 16.47f, 14.07f, 15.57f, 15.24f);
		bezierPath.close();
		bezierPath.moveTo(10f, 5.5f);
		bezierPath.cubicTo(6.96f, 5.5f, 4.5f, 7.96f, 4.5f, 11f);
		bezierPath.cubicTo(4.5f, 14.04f, 6.96f, 16.5f, 10f, 16.5f);
		bezierPath.cubicTo(13.04f, 16.5f, 15.5f, 14.04f, 15.5f, 11f);
		bezierPath.cubicTo(15.5f, 7.96f, 13.04f, 5.5f, 10f, 5.5f);
		PathCommands.resetPathPaint(bezierPath, paint, Paint.ANTI_ALIAS_FLAG);
		// The fill type is set after resetPathPaint. If that helper also changes the fill type,
		// setting it here first ensures EVEN_ODD is the value that applies.
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(_sk_baseIconColor_LocalData_colorToUse);
		canvas.drawPath(bezierPath, paint);

		RectF bezier3Rect = CacheForSearchIconDark.getBezier3Rect();
		// This crescent lies exactly inside the lens hole of the previous path. It re-covers part
		// of the hole with the gradient, to give a glass highlight.
		bezier3Rect.set(4.5f, 5.5f, 15.5f, 16.5f);
		Path bezier3Path = CacheForSearchIconDark.getBezier3Path();
		bezier3Path.reset();
		bezier3Path.moveTo(15.48f, 11.53f);
		bezier3Path.cubicTo(15.49f, 11.35f, 15.5f, 11.18f, 15.5f, 11f);
		bezier3Path.cubicTo(15.5f, 7.96f, 13.04f, 5.5f, 10f, 5.5f);
		bezier3Path.cubicTo(6.96f, 5.5f, 4.5f, 7.96f, 4.5f, 11f);
		bezier3Path.cubicTo(4.5f, 14.04f, 6.96f, 16.5f, 10f, 16.5f);
		bezier3Path.cubicTo(10.18f, 16.5f, 10.35f, 16.49f, 10.53f, 16.48f);
		bezier3Path.cubicTo(8.26f, 16.24f, 6.5f, 14.32f, 6.5f, 12f);
		bezier3Path.cubicTo(6.5f, 9.51f, 8.51f, 7.5f, 11f, 7.5f);
		bezier3Path.cubicTo(13.32f, 7.5f, 15.24f, 9.26f, 15.48f, 11.53f);
		bezier3Path.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bezier3Path.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL);
		// The gradient runs vertically from (10, 5.5) to (10, 11), so it spans the top half of the
		// 11-unit lens. Setting a shader overrides the paint color. The paint.reset at 356 clears
		// the solid color that was used before.
		paint.setShader(CacheForSearchIconDark.getBezier3PathGradient().get(sk_iconGradient, 10f, 5.5f, 10f, 11f));
		canvas.drawPath(bezier3Path, paint);

		canvas.restore();
	}
}
