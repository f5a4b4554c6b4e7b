package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

public class Android65UIRefreshDark
{
	public static enum ResizingBehavior {
		AspectFit,
		AspectFill,
		Stretch,
		Center,

	}

	/**
	 * An alpha of 0 gives fully transparent white, the start stop of the reversed icon gradient.
	 */
	public static int sk_iconGradientAlpha_0 = Color.argb(0, 255, 255, 255);
	/**
	 * An alpha of 18 out of 255 is about 7% opaque white, so the reversed gradient fades from
	 * nothing to a faint tint.
	 */
	public static int sk_iconGradientAlpha_07 = Color.argb(18, 255, 255, 255);
	/**
	 * An alpha of 64 out of 255 is 25% opaque white, used as the soft shadow behind the tapped
	 * ribbon.
	 */
	public static int sk_ribbonIconTappedShadow = Color.argb(64, 255, 255, 255);

	// base icon color for this grouping of icons
	public static int sk_baseIconColor;
	/**
	 * Not assigned in this file, so it stays 0 (fully transparent) until set elsewhere; icons
	 * drawn before then are invisible.
	 */
	public static int sk_baseIconColorTapped;

	public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(new int[]{Android65UIRefreshDark.sk_iconGradientColor,Android65UIRefreshDark.sk_iconGradientColor2},new float[]{0.0f,1.0f});
	public static PaintCodeGradient sk_ribbonIconTappedGradient = new PaintCodeGradient(new int[]{Android65UIRefreshDark.sk_ribbonIconTappedTopGradient,Android65UIRefreshDark.sk_ribbonIconTappedBottomGradient},null);

	/**
	 * Draws the 24x24 ribbon outline and then fills its inside with the icon gradient; isTapped
	 * only picks the outline color.
	 */
	public static void drawRibbonIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isTapped)
	{
		Paint paint = CacheForRibbonIconDark.getPaint();

		// Only the solid parts follow the tapped state; the gradient fill below looks the same
		// either way.
		int iconColor = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		{
			// Matched by the restore at the end of the block, so the scale and translate never
			// leak to the caller's canvas.
			canvas.save();
			RectF resizedFrame = CacheForRibbonIconDark.getResizedFrame();

			resizingBehaviorApply(resizing, CacheForRibbonIconDark.getOriginalFrame(), targetFrame, resizedFrame);
			// Artwork is authored in a 24-unit box; a 48-unit resized frame draws everything at
			// twice the size.
			CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvas, PathCommands.translateAndGetScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24));

			//// BezierRibbon Drawing
			RectF bezierRect = CacheForRibbonIconDark.getBezierRect();
			bezierRect.set(3f, 2f, 21f, 23f);
			Path bezierPath = CacheForRibbonIconDark.getBezierPath();
			CompositeKeyUpdater.resetMoveToLineTo(bezierPath, 5f, 2f, 19f, 2f);
			bezierPath.cubicTo(20.11f, 2f, 21f, 2.89f, 21f, 3.99f);
			bezierPath.lineTo(21, 23f);
			bezierPath.lineTo(12, 19f);
			bezierPath.lineTo(3, 23f);
			bezierPath.lineTo(3, 3.99f);
			bezierPath.cubicTo(3f, 2.9f, 3.89f, 2f, 5f, 2f);
			bezierPath.close();
			// This second subpath traces the inner edge; with even-odd fill it becomes a hole,
			// leaving a ribbon border 1 unit wide.
			bezierPath.moveTo(5f, 4f);
			bezierPath.cubicTo(4.45f, 4f, 4f, 4.45f, 4, 5f);
			bezierPath.lineTo(4, 21f);
			bezierPath.lineTo(12, 17.5f);
			bezierPath.lineTo(20, 21f);
			bezierPath.lineTo(20, 5f);
			bezierPath.cubicTo(20, 4.45f, 19.56f, 4f, 19f, 4f);
			CompositeKeyUpdater.lineToCloseResetPaint(bezierPath, 5f, 4f, paint, Paint.ANTI_ALIAS_FLAG);
			// Must stay EVEN_ODD, or the inner subpath fills in and the outline becomes a solid
			// ribbon.
			bezierPath.setFillType(Path.FillType.EVEN_ODD);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(iconColor);
			canvas.drawPath(bezierPath, paint);

			RectF bezier3Rect = CacheForRibbonIconDark.getBezier3Rect();
			// This inner shape repeats the hole from the outline, so the gradient fills exactly
			// the area left empty above.
			bezier3Rect.set(4f, 4f, 20f, 21f);
			Path bezier3Path = CacheForRibbonIconDark.getBezier3Path();
			bezier3Path.reset();
			bezier3Path.moveTo(5f, 4f);
			bezier3Path.cubicTo(4.45f, 4f, 4f, 4.45f, 4, 5f);
			bezier3Path.lineTo(4, 21f);
			bezier3Path.lineTo(12, 17.5f);
			bezier3Path.lineTo(20, 21f);
			bezier3Path.lineTo(20, 5f);
			bezier3Path.cubicTo(20, 4.45f, 19.56f, 4f, 19f, 4f);
			CompositeKeyUpdater.lineToCloseResetPaint(bezier3Path, 5f, 4f, paint, Paint.ANTI_ALIAS_FLAG);
			bezier3Path.setFillType(Path.FillType.EVEN_ODD);
			paint.setStyle(Paint.Style.FILL);
			// The gradient runs straight down the centre line at x=12, from y=4 to y=12.5, about
			// halfway down the ribbon.
			paint.setShader(CacheForRibbonIconDark.getBezier3PathGradient().get(sk_iconGradient, 12f, 4f,12f, 12.5f));
			canvas.drawPath(bezier3Path, paint);

			canvas.restore();
		}
	}

	/**
	 * Draws a shadow ribbon first and then the gradient ribbon with a stroked edge on top; drawing
	 * order sets which layer shows.
	 */
	public static void drawRibbonIconTappedDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isTapped)
	{
		Paint paint = CacheForRibbonIconTappedDark.getPaint();

		int iconColor = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		{
			canvas.save();
			RectF resizedFrame = CacheForRibbonIconTappedDark.getResizedFrame();

			resizingBehaviorApply(resizing, CacheForRibbonIconTappedDark.getOriginalFrame(), targetFrame, resizedFrame);
			CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvas, PathCommands.translateAndGetScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24));

			//// BezierRibbon Drawing
			RectF bezierRect = CacheForRibbonIconTappedDark.getBezierRect();
			// The shadow ribbon sits 2 units lower than the main ribbon (top at 4 instead of 2),
			// so it peeks out beneath it.
			bezierRect.set(4f, 4f, 20f, 23f);
			Path bezierPath = CacheForRibbonIconTappedDark.getBezierPath();
			bezierPath.reset();
			bezierPath.moveTo(5.99f, 4f);
			bezierPath.cubicTo(4.89f, 4f, 4f, 4.89f, 4f, 6f);
			bezierPath.lineTo(4f, 23f);
			bezierPath.lineTo(12f, 19f);
			bezierPath.lineTo(20f, 23f);
			bezierPath.lineTo(20f, 6f);
			bezierPath.cubicTo(20f, 4.89f, 19.11f, 4f, 18.01f, 4f);
			CompositeKeyUpdater.lineToCloseResetPaint(bezierPath, 5.99f, 4f, paint, Paint.ANTI_ALIAS_FLAG);
			bezierPath.setFillType(Path.FillType.EVEN_ODD);
			paint.setStyle(Paint.Style.FILL);
			// Set before the shader below is applied, so this shape is a flat shadow color.
			paint.setColor(sk_ribbonIconTappedShadow);
			canvas.drawPath(bezierPath, paint);


			//// Bezier3 Drawing
			RectF bezier3Rect = CacheForRibbonIconTappedDark.getBezier3Rect();
			bezier3Rect.set(3f, 2f, 21f, 22f);
			Path bezier3Path = CacheForRibbonIconTappedDark.getBezier3Path();
			bezier3Path.reset();
			bezier3Path.moveTo(5f, 2f);
			bezier3Path.cubicTo(3.89f, 2f, 3f, 2.86f, 3, 3.9f);
			bezier3Path.lineTo(3f, 22f);
			bezier3Path.lineTo(12f, 18.19f);
			bezier3Path.lineTo(21f, 22f);
			bezier3Path.lineTo(21f, 3.9f);
			bezier3Path.cubicTo(21, 2.85f, 20.11f, 2f, 19f, 2f);
			CompositeKeyUpdater.lineToCloseResetPaint(bezier3Path, 5f, 2f, paint, Paint.ANTI_ALIAS_FLAG);
			bezier3Path.setFillType(Path.FillType.EVEN_ODD);
			paint.setStyle(Paint.Style.FILL);
			// The gradient only covers y=1.5 to y=7.52, the top of the ribbon; below that the last
			// stop color carries on.
			paint.setShader(CacheForRibbonIconTappedDark.getBezier3PathGradient().get(sk_ribbonIconTappedGradient, 12f, 1.5f,12f, 7.52f));
			canvas.drawPath(bezier3Path, paint);

			// The reset clears the shader set above; a shader would otherwise override the stroke
			// color.
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			// A 1-unit stroke is centred on the path, so half a unit falls outside the filled
			// shape.
			paint.setStrokeWidth(1f);
			paint.setStrokeMiter(10f);
			// This save and the first restore below form a pair; the second restore matches the
			// save at the top of the block.
			canvas.save();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(iconColor);
			canvas.drawPath(bezier3Path, paint);

			canvas.restore();
			canvas.restore();
		}
	}

	public static void drawResourceGuideInSplitIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isTapped)
	{
		Paint paint = CacheForResourceGuideInSplitIconDark.getPaint();

		// The reversed gradient is built on the first call and reused on every later call.
		if (CacheForResourceGuideInSplitIconDark.getSk_iconGradientReversed() == null) {
			CacheForResourceGuideInSplitIconDark.setSk_iconGradientReversed(new PaintCodeGradient(new int[]{sk_iconGradientAlpha_0, sk_iconGradientAlpha_07}, new float[]{0.0f, 1.0f}));
		}
		PaintCodeGradient sk_iconGradientReversed = CacheForResourceGuideInSplitIconDark.getSk_iconGradientReversed();

		int iconColor = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;


		//// Resize to Target Frame
		{
			canvas.save();
			RectF resizedFrame = CacheForResourceGuideInSplitIconDark.getResizedFrame();

			resizingBehaviorApply(resizing, CacheForResourceGuideInSplitIconDark.getOriginalFrame(), targetFrame, resizedFrame);
			CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvas, PathCommands.translateAndGetScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24));

			//// Bezier Drawing
			RectF bezierRect = CacheForResourceGuideInSplitIconDark.getBezierRect();
			bezierRect.set(2f, 4f, 7f, 21f);
			Path bezierPath = CacheForResourceGuideInSplitIconDark.getBezierPath();
			CompositeKeyUpdater.resetMoveToLineTo(bezierPath, 6f, 6f, 6f, 5f);
			bezierPath.lineTo(3f, 5f);
			PathCommands.twoLinesAndClose(bezierPath, 3f, 6f, 6f, 6f);
			bezierPath.moveTo(6f, 7f);
			bezierPath.lineTo(3f, 7f);
			bezierPath.lineTo(3f, 18f);
			PathCommands.twoLinesAndClose(bezierPath, 6f, 18f, 6f, 7f);
			bezierPath.moveTo(2f, 4f);
			bezierPath.lineTo(7f, 4f);
			bezierPath.lineTo(7f, 21f);
			PathCommands.twoLinesAndClose(bezierPath, 2f, 21f, 2f, 4f);
			bezierPath.moveTo(4f, 16f);
			bezierPath.lineTo(5f, 16f);
			bezierPath.lineTo(5f, 17f);
			PathCommands.twoLinesAndClose(bezierPath, 4f, 17f, 4f, 16f);
			// The shared paint may still hold the shader from the last call's gradient fill; the
			// reset keeps this a plain color fill.
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			bezierPath.setFillType(Path.FillType.EVEN_ODD);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(iconColor);
			canvas.drawPath(bezierPath, paint);


			//// Group 3
			{
				RectF group3 = CacheForResourceGuideInSplitIconDark.getGroup3();
				group3.set(3f, 7f, 6f, 18f);
				// Matched by the restore at the end of the group, so the clip applies only to the
				// gradient fill and not to later shapes.
				canvas.save();

				//// Clip Path
				Path clipPath = CacheForResourceGuideInSplitIconDark.getClipPath();
				CompositeKeyUpdater.resetMoveToLineTo(clipPath, 3f, 7f, 6f, 7f);
				clipPath.lineTo(6f, 18f);
				PathCommands.twoLinesAndClose(clipPath, 3f, 18f, 3f, 7f);
				// The small square is traced in the opposite direction to the outer rectangle, so
				// it cuts a hole under either fill rule.
				clipPath.moveTo(4f, 16f);
				clipPath.lineTo(4f, 17f);
				clipPath.lineTo(5f, 17f);
				PathCommands.twoLinesAndClose(clipPath, 5f, 16f, 4f, 16f);

				// The clip has the same outline as the shape drawn inside it, so the gradient
				// cannot spill past the panel edges.
				canvas.clipPath(clipPath);


				//// Bezier 3 Drawing
				RectF bezier3Rect = CacheForResourceGuideInSplitIconDark.getBezier3Rect();
				bezier3Rect.set(3f, 7f, 6f, 18f);
				Path bezier3Path = CacheForResourceGuideInSplitIconDark.getBezier3Path();
				CompositeKeyUpdater.resetMoveToLineTo(bezier3Path, 3f, 7f, 6f, 7f);
				bezier3Path.lineTo(6f, 18f);
				PathCommands.twoLinesAndClose(bezier3Path, 3f, 18f, 3f, 7f);
				bezier3Path.moveTo(4f, 16f);
				bezier3Path.lineTo(4f, 17f);
				bezier3Path.lineTo(5f, 17f);
				PathCommands.twoLinesAndClose(bezier3Path, 5f, 16f, 4f, 16f);
				paint.reset();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				bezier3Path.setFillType(Path.FillType.EVEN_ODD);
				paint.setStyle(Paint.Style.FILL);
				// A vertical gradient at x=4.5 from y=7 to y=16; it stops where the small square
				// hole begins.
				paint.setShader(CacheForResourceGuideInSplitIconDark.getBezier3PathGradient().get(sk_iconGradientReversed, 4.5f, 7f,4.5f, 16f));
				canvas.drawPath(bezier3Path, paint);

				canvas.restore();
			}


			//// Bezier 5 Drawing
			RectF bezier5Rect = CacheForResourceGuideInSplitIconDark.getBezier5Rect();
			// Five rows, each a 2x2 square at x=12..14 followed by a bar at x=15..22, spaced 4
			// units apart from y=3 to y=21.
			bezier5Rect.set(12f, 3f, 22f, 21f);
			Path bezier5Path = CacheForResourceGuideInSplitIconDark.getBezier5Path();
			CompositeKeyUpdater.resetMoveToLineTo(bezier5Path, 12f, 19f, 14f, 19f);
			bezier5Path.lineTo(14f, 21f);
			PathCommands.twoLinesAndClose(bezier5Path, 12f, 21f, 12f, 19f);
			bezier5Path.moveTo(12f, 15f);
			bezier5Path.lineTo(14f, 15f);
			bezier5Path.lineTo(14f, 17f);
			PathCommands.twoLinesAndClose(bezier5Path, 12f, 17f, 12f, 15f);
			bezier5Path.moveTo(12f, 11f);
			bezier5Path.lineTo(14f, 11f);
			bezier5Path.lineTo(14f, 13f);
			PathCommands.twoLinesAndClose(bezier5Path, 12f, 13f, 12f, 11f);
			bezier5Path.moveTo(12f, 7f);
			bezier5Path.lineTo(14f, 7f);
			bezier5Path.lineTo(14f, 9f);
			PathCommands.twoLinesAndClose(bezier5Path, 12f, 9f, 12f, 7f);
			bezier5Path.moveTo(12f, 3f);
			bezier5Path.lineTo(14f, 3f);
			bezier5Path.lineTo(14f, 5f);
			PathCommands.twoLinesAndClose(bezier5Path, 12f, 5f, 12f, 3f);
			bezier5Path.moveTo(15f, 19f);
			bezier5Path.lineTo(22f, 19f);
			bezier5Path.lineTo(22f, 21f);
			PathCommands.twoLinesAndClose(bezier5Path, 15f, 21f, 15f, 19f);
			bezier5Path.moveTo(15f, 15f);
			bezier5Path.lineTo(22f, 15f);
			bezier5Path.lineTo(22f, 17f);
			PathCommands.twoLinesAndClose(bezier5Path, 15f, 17f, 15f, 15f);
			bezier5Path.moveTo(15f, 11f);
			bezier5Path.lineTo(22f, 11f);
			bezier5Path.lineTo(22f, 13f);
			PathCommands.twoLinesAndClose(bezier5Path, 15f, 13f, 15f, 11f);
			bezier5Path.moveTo(15f, 7f);
			bezier5Path.lineTo(22f, 7f);
			bezier5Path.lineTo(22f, 9f);
			PathCommands.twoLinesAndClose(bezier5Path, 15f, 9f, 15f, 7f);
			bezier5Path.moveTo(15f, 3f);
			bezier5Path.lineTo(22f, 3f);
			bezier5Path.lineTo(22f, 5f);
			PathCommands.twoLinesAndClose(bezier5Path, 15f, 5f, 15f, 3f);
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			bezier5Path.setFillType(Path.FillType.EVEN_ODD);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(iconColor);
			canvas.drawPath(bezier5Path, paint);


			//// Bezier 6 Drawing
			RectF bezier6Rect = CacheForResourceGuideInSplitIconDark.getBezier6Rect();
			// The divider is 1 unit wide with a 3-unit-wide section from y=9 to y=15; the inner
			// rectangle cuts it out under even-odd fill.
			bezier6Rect.set(8f, 2f, 11f, 22f);
			Path bezier6Path = CacheForResourceGuideInSplitIconDark.getBezier6Path();
			CompositeKeyUpdater.resetMoveToLineTo(bezier6Path, 10f, 9f, 11f, 9f);
			bezier6Path.lineTo(11f, 15f);
			bezier6Path.lineTo(10f, 15f);
			bezier6Path.lineTo(10f, 22f);
			bezier6Path.lineTo(9f, 22f);
			bezier6Path.lineTo(9f, 15f);
			bezier6Path.lineTo(8f, 15f);
			bezier6Path.lineTo(8f, 9f);
			bezier6Path.lineTo(9f, 9f);
			bezier6Path.lineTo(9f, 2f);
			PathCommands.twoLinesAndClose(bezier6Path, 10f, 2f, 10f, 9f);
			bezier6Path.moveTo(9f, 10f);
			bezier6Path.lineTo(9f, 14f);
			bezier6Path.lineTo(10f, 14f);
			PathCommands.twoLinesAndClose(bezier6Path, 10f, 10f, 9f, 10f);
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			bezier6Path.setFillType(Path.FillType.EVEN_ODD);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(iconColor);
			canvas.drawPath(bezier6Path, paint);


			canvas.restore();
		}
	}

	public static class CacheForSavedPassagesIcon {
		private static Paint paint = new Paint();
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		private static RectF resizedFrame = new RectF();
		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForSavedPassagesIcon() {}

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

	/**
	 * Takes no tapped flag and ignores sk_baseIconColor; it always uses the fixed color below.
	 */
	public static void drawSavedPassagesIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing)
	{
		Paint paint = CacheForSavedPassagesIcon.getPaint();

		// An opaque warm grey; changing the base icon color does not affect this icon.
		int argb = Color.argb(255, 187, 185, 175);

		//// Resize to Target Frame
		{
			canvas.save();
			RectF resizedFrame = CacheForSavedPassagesIcon.getResizedFrame();

			resizingBehaviorApply(resizing, CacheForSavedPassagesIcon.getOriginalFrame(), targetFrame, resizedFrame);
			CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvas, PathCommands.translateAndGetScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24));

			//// SavedPassages
			{
				//// BezierSavedPassages Drawing
				RectF bezierRect = CacheForSavedPassagesIcon.getBezierRect();
				bezierRect.set(2f, 2f, 22f, 22f);
				Path bezierPath = CacheForSavedPassagesIcon.getBezierPath();
				CompositeKeyUpdater.resetMoveToLineTo(bezierPath, 11f, 10f, 11f, 18f);
				bezierPath.lineTo(10f, 18f);
				bezierPath.lineTo(10f, 10f);
				bezierPath.lineTo(7f, 10f);
				bezierPath.lineTo(7f, 9f);
				bezierPath.lineTo(10f, 9f);
				bezierPath.lineTo(10f, 6f);
				bezierPath.lineTo(11f, 6f);
				bezierPath.lineTo(11f, 9f);
				bezierPath.lineTo(14f, 9f);
				PathCommands.twoLinesAndClose(bezierPath, 14f, 10f, 11f, 10f);
				bezierPath.moveTo(19f, 8f);
				bezierPath.lineTo(19f, 12f);
				bezierPath.lineTo(20.5f, 12f);
				bezierPath.cubicTo(20.77f, 12f, 21f, 11.78f, 21f, 11.5f);
				bezierPath.lineTo(21f, 8.5f);
				bezierPath.cubicTo(21f, 8.22f, 20.77f, 8f, 20.5f, 8f);
				// Each tab on the right edge is closed as its own subpath before the move to the
				// next one starts.
				CompositeKeyUpdater.lineToCloseMoveTo(bezierPath, 19f, 8f, 19f, 3f);
				bezierPath.lineTo(19f, 7f);
				bezierPath.lineTo(21.5f, 7f);
				bezierPath.cubicTo(21.78f, 7f, 22f, 6.78f, 22f, 6.5f);
				bezierPath.lineTo(22f, 3.5f);
				bezierPath.cubicTo(22f, 3.22f, 21.78f, 3f, 21.5f, 3f);
				CompositeKeyUpdater.lineToCloseMoveTo(bezierPath, 19f, 3f, 19f, 13f);
				bezierPath.lineTo(19f, 17f);
				bezierPath.lineTo(19.5f, 17f);
				bezierPath.cubicTo(19.78f, 17f, 20f, 16.78f, 20f, 16.5f);
				bezierPath.lineTo(20f, 13.5f);
				bezierPath.cubicTo(20f, 13.22f, 19.78f, 13f, 19.5f, 13f);
				CompositeKeyUpdater.lineToCloseMoveTo(bezierPath, 19f, 13f, 18f, 3f);
				bezierPath.lineTo(18f, 21f);
				bezierPath.cubicTo(18f, 21.55f, 17.55f, 22f, 17f, 22f);
				bezierPath.lineTo(3f, 22f);
				bezierPath.cubicTo(2.45f, 22f, 2f, 21.55f, 2f, 21f);
				bezierPath.lineTo(2f, 3f);
				bezierPath.cubicTo(2f, 2.45f, 2.45f, 2f, 3f, 2f);
				// The path cuts in from the outer corner (3,2) to the inner page at (5,4) and
				// later returns; the inner page runs the opposite way to the outer one, so it
				// becomes a hole.
				bezierPath.lineTo(5f, 4f);
				bezierPath.lineTo(5f, 20f);
				bezierPath.lineTo(15.24f, 20f);
				bezierPath.cubicTo(15.46f, 20f, 15.57f, 20f, 15.68f, 19.96f);
				bezierPath.cubicTo(15.81f, 19.92f, 15.92f, 19.81f, 15.96f, 19.68f);
				bezierPath.cubicTo(16f, 19.57f, 16f, 19.46f, 16f, 19.24f);
				bezierPath.lineTo(16, 4.7f);
				bezierPath.cubicTo(16, 4.7f, 16.02f, 4.37f, 15.91f, 4.21f);
				bezierPath.cubicTo(15.8f, 4.05f, 15.5f, 4.04f, 15.5f, 4.04f);
				bezierPath.lineTo(5f, 4f);
				bezierPath.lineTo(3f, 2f);
				bezierPath.lineTo(17f, 2f);
				bezierPath.cubicTo(17.55f, 2f, 18f, 2.45f, 18f, 3f);
				VectorPaths2.closeAndResetPaint(bezierPath, paint, Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				// also restores the canvas saved above
				CompositeKeyUpdater.drawPathWithColorAndRestore(paint, argb, canvas, bezierPath, paint);
			}
		}
	}
}
