package quabevio.melvovio.stylekit.dark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

/**
 * Static drawing routines for the dark icon set. Every call reuses cached Paint, Path and RectF
 * objects shared across calls, so two draws must never run at the same time, for example on
 * different threads.
 */
public class Android65UIRefreshDark {
	/**
	 * Both colours stay 0 until assigned. An int colour of 0 is fully transparent in Android, so
	 * icons draw invisibly until these are set.
	 */
	public static int sk_baseIconColor;
	public static int sk_baseIconColorTapped;

	/**
	 * Tells resizingBehaviorApply how the design frame maps onto the caller's target rectangle.
	 */
	public enum ResizingBehavior {
		AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
		AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
		Stretch, //!< The content is stretched to match the entire target rectangle.
		Center, //!< The content is centered in the target rectangle, but it is NOT resized.

	}

	/**
	 * Draws the calendar-page icon in a 24-unit design space, with extratext centred inside the
	 * page. Tapped picks sk_baseIconColorTapped for both the outline and the text.
	 */
	public static void drawDailyReadingIconDark(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing, String extratext, boolean tapped) {

		// Local Variables
		Paint paint = CacheForDailyReadingIconDark.getPaint();
		// One colour for the shape and the label, so they always match.
		int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize ////
		canvas.save();
		RectF resizedFrame = CacheForDailyReadingIconDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForDailyReadingIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		// All path coordinates after this point are in the 24-unit design space, not in pixels.
		CompositeKeyUpdater.scaleToFrame(resizedFrame, 24f, canvas, PathCommands.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		//// Page icon drawing ////
		RectF pageiconoutlineRect = CacheForDailyReadingIconDark.getBezierRect();
		pageiconoutlineRect.set(2f, 1f, 22f, 22f);
		Path pageiconoutlinePath = CacheForDailyReadingIconDark.getBezierPath();
		CompositeKeyUpdater.startPath(pageiconoutlinePath, 20f, 2f, 21.51f, 2f);
		pageiconoutlinePath.cubicTo(21.78f, 2f, 22f, 2.22f, 22f, 2.49f);
		pageiconoutlinePath.lineTo(22f, 21.51f);
		pageiconoutlinePath.cubicTo(22f, 21.78f, 21.78f, 22f, 21.51f, 22f);
		pageiconoutlinePath.lineTo(2.49f, 22f);
		pageiconoutlinePath.cubicTo(2.22f, 22f, 2f, 21.78f, 2f, 21.51f);
		pageiconoutlinePath.lineTo(2f, 2.49f);
		pageiconoutlinePath.cubicTo(2f, 2.22f, 2.22f, 2f, 2.49f, 2f);
		pageiconoutlinePath.lineTo(4f, 2f);
		pageiconoutlinePath.lineTo(4f, 2.99f);
		pageiconoutlinePath.cubicTo(4f, 3.55f, 4.44f, 4f, 5.01f, 4f);
		pageiconoutlinePath.lineTo(6.99f, 4f);
		pageiconoutlinePath.cubicTo(7.55f, 4f, 8f, 3.56f, 8f, 2.99f);
		pageiconoutlinePath.lineTo(8f, 2f);
		pageiconoutlinePath.lineTo(16f, 2f);
		pageiconoutlinePath.lineTo(16f, 2.99f);
		pageiconoutlinePath.cubicTo(16f, 3.55f, 16.44f, 4f, 17.01f, 4f);
		pageiconoutlinePath.lineTo(18.99f, 4f);
		pageiconoutlinePath.cubicTo(19.55f, 4f, 20f, 3.56f, 20f, 2.99f);
		// The inner window (3,7)-(21,20) and the band at y 5..6 are separate subpaths inside the
		// page outline. They only show as cut-outs because of the even-odd fill set below.
		CompositeKeyUpdater.lineCloseMove(pageiconoutlinePath, 20f, 2f, 3f, 7f);
		pageiconoutlinePath.lineTo(3f, 20f);
		pageiconoutlinePath.lineTo(21f, 20f);
		PathCommands.lineLineClose(pageiconoutlinePath, 21f, 7f, 3f, 7f);
		pageiconoutlinePath.moveTo(3f, 5f);
		pageiconoutlinePath.lineTo(3f, 6f);
		pageiconoutlinePath.lineTo(21f, 6f);
		PathCommands.lineLineClose(pageiconoutlinePath, 21f, 5f, 3f, 5f);
		// The two binder rings overlap the notches cut into the top edge at x 4..8 and 16..20.
		pageiconoutlinePath.moveTo(6f, 1f);
		pageiconoutlinePath.cubicTo(6.56f, 1f, 7f, 1.45f, 7f, 2f);
		pageiconoutlinePath.lineTo(7f, 2.5f);
		pageiconoutlinePath.cubicTo(7f, 2.79f, 6.77f, 3f, 6.5f, 3f);
		pageiconoutlinePath.lineTo(5.5f, 3f);
		pageiconoutlinePath.cubicTo(5.21f, 3f, 5f, 2.77f, 5f, 2.5f);
		pageiconoutlinePath.lineTo(5f, 2f);
		pageiconoutlinePath.cubicTo(5f, 1.44f, 5.45f, 1f, 6f, 1f);
		pageiconoutlinePath.close();
		pageiconoutlinePath.moveTo(18f, 1f);
		pageiconoutlinePath.cubicTo(18.56f, 1f, 19f, 1.45f, 19f, 2f);
		pageiconoutlinePath.lineTo(19f, 2.5f);
		pageiconoutlinePath.cubicTo(19f, 2.79f, 18.77f, 3f, 18.5f, 3f);
		pageiconoutlinePath.lineTo(17.5f, 3f);
		pageiconoutlinePath.cubicTo(17.21f, 3f, 17f, 2.77f, 17f, 2.5f);
		pageiconoutlinePath.lineTo(17f, 2f);
		pageiconoutlinePath.cubicTo(17f, 1.44f, 17.45f, 1f, 18f, 1f);
		VectorPaths2.closeAndResetPaint(pageiconoutlinePath, paint, Paint.ANTI_ALIAS_FLAG);
		// Even-odd lets each nested subpath punch a hole in the one around it, whatever its
		// direction. Without it, the window and band would fill solid.
		pageiconoutlinePath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawPath(pageiconoutlinePath, paint);

	//// Text extratext drawing
		RectF extratextRect = CacheForDailyReadingIconDark.getExtratextRect();
		extratextRect.set(4f, 7f, 20f, 19f);
		TextPaint extratextTextPaint = CacheForDailyReadingIconDark.getLabelTextPaint();
		// The text paint is shared across calls, so reset it to clear any state left by an earlier
		// draw before setting flags, colour, font and size.
		extratextTextPaint.reset();
		extratextTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		extratextTextPaint.setColor(color);
		// The typeface is loaded from the app assets on every draw. The asset must exist at this
		// path.
		extratextTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf"));
		extratextTextPaint.setTextSize(12f);
		// The layout width is the rectangle width truncated to int: 20 - 4 = 16 design units.
		Layout extratextTextLayout = CacheForDailyReadingIconDark.getLabelStaticLayout().get((int) extratextRect.width(), Layout.Alignment.ALIGN_CENTER, extratext, extratextTextPaint);

		//// Set up Clipping
		canvas.save();
		// The clip keeps long or multi-line text inside the page window. Anything beyond
		// (4,7)-(20,19) is cut off.
		canvas.clipRect(extratextRect);
		// center the text vertically in its rectangle
		canvas.translate(extratextRect.left, extratextRect.top + (extratextRect.height() - extratextTextLayout.getHeight()) / 2);
		extratextTextLayout.draw(canvas);
		// Pops only the clip and translate, so the outer scale stays in effect until the final
		// restore.
		canvas.restore();

		//// Restore Canvas
		canvas.restore();

	}

	/**
	 * Draws the large placeholder picture in a 640 x 312 design space. The coordinates used run
	 * from x 131.5 to 508 and y 8 to 306.
	 */
	public static void drawDailyReadingPlaceholderImageLargeDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {

		// Local Variables
		Paint paint = CacheForDailyReadingPlaceholderImageLargeDark.getPaint();
		int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize ////
		canvas.save();
		RectF resizedFrame = CacheForDailyReadingPlaceholderImageLargeDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForDailyReadingPlaceholderImageLargeDark.getOriginalFrame(), targetFrame, resizedFrame);
		CompositeKeyUpdater.scaleToFrame(resizedFrame, 312f, canvas, PathCommands.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 640f));

		//// Placeholder image drawing ////
		CacheForDailyReadingPlaceholderImageLargeDark.getBezierRect().set(131.5f, 8f, 508f, 306f);
		Path path = CacheForDailyReadingPlaceholderImageLargeDark.getBezierPath();
		// The cached path keeps its subpaths between calls. Without this reset, every draw would
		// append another copy of the shape.
		path.reset();
		// The subpaths below overlap: the gable, the framed picture, and the hanging ring. This
		// path never sets a fill type, so it uses the default winding rule, and the holes depend
		// on the direction each subpath is drawn. Reversing a subpath can turn a hole into a solid
		// fill.
		path.moveTo(325.84f, 41.7f);
		path.cubicTo(323.9f, 42.15f, 321.86f, 42.38f, 319.75f, 42.38f);
		path.cubicTo(317.64f, 42.38f, 315.6f, 42.15f, 313.67f, 41.7f);
		path.cubicTo(297.03f, 51.57f, 263.85f, 71.27f, 239.13f, 85.94f);
		path.cubicTo(237.82f, 86.72f, 236.54f, 87.48f, 235.28f, 88.23f);
		path.cubicTo(235.57f, 88.23f, 237.42f, 88.23f, 239.13f, 88.23f);
		path.cubicTo(273.78f, 88.23f, 404.22f, 88.23f, 404.22f, 88.23f);
		path.cubicTo(379.21f, 73.39f, 343.35f, 52.1f, 325.84f, 41.7f);
		path.close();
		path.moveTo(257.84f, 122.62f);
		path.cubicTo(257.86f, 122.62f, 254.79f, 122.62f, 254.79f, 122.62f);
		path.cubicTo(248.89f, 123.83f, 240.53f, 125.56f, 232.38f, 127.24f);
		path.cubicTo(231.63f, 125.63f, 230.73f, 124.09f, 229.69f, 122.62f);
		PathCommands.lineLineClose(path, 257.86f, 122.62f, 257.84f, 122.62f);
		path.moveTo(459.04f, 122.62f);
		path.cubicTo(460.62f, 122.62f, 461.41f, 122.62f, 462.13f, 122.8f);
		path.cubicTo(463.21f, 123.1f, 463.95f, 123.68f, 464.29f, 124.42f);
		path.cubicTo(464.56f, 125.1f, 464.56f, 125.73f, 464.56f, 127f);
		path.lineTo(464.56f, 267.24f);
		path.cubicTo(464.56f, 268.5f, 464.56f, 269.13f, 464.32f, 269.7f);
		path.cubicTo(463.95f, 270.55f, 463.21f, 271.13f, 462.27f, 271.4f);
		path.cubicTo(461.41f, 271.62f, 460.62f, 271.62f, 459.02f, 271.62f);
		path.lineTo(180.48f, 271.62f);
		path.cubicTo(178.88f, 271.62f, 178.09f, 271.62f, 177.37f, 271.43f);
		path.cubicTo(176.29f, 271.13f, 175.55f, 270.55f, 175.21f, 269.81f);
		path.cubicTo(174.94f, 269.13f, 174.94f, 268.5f, 174.94f, 267.24f);
		path.cubicTo(174.94f, 267.24f, 174.94f, 229.74f, 174.94f, 193.53f);
		path.cubicTo(174.94f, 190.76f, 174.94f, 188f, 174.94f, 185.27f);
		path.cubicTo(174.94f, 179.26f, 174.94f, 173.37f, 174.94f, 167.78f);
		path.cubicTo(176.57f, 168.56f, 178.27f, 169.24f, 180.03f, 169.83f);
		path.cubicTo(178.4f, 174.77f, 176.65f, 180.08f, 174.94f, 185.27f);
		path.cubicTo(174.94f, 187.97f, 174.94f, 190.73f, 174.94f, 193.53f);
		path.lineTo(185.22f, 171.21f);
		path.cubicTo(187.67f, 171.72f, 190.21f, 172.04f, 192.81f, 172.15f);
		path.cubicTo(193.87f, 184.8f, 194.98f, 198.03f, 194.98f, 198.03f);
		path.cubicTo(194.98f, 198.03f, 196.09f, 184.8f, 197.15f, 172.16f);
		path.cubicTo(199.76f, 172.04f, 202.3f, 171.72f, 204.75f, 171.21f);
		path.cubicTo(213.37f, 189.95f, 224.59f, 214.31f, 224.59f, 214.31f);
		path.cubicTo(224.59f, 214.31f, 216.3f, 189.16f, 209.93f, 169.82f);
		path.cubicTo(212.33f, 169.03f, 214.61f, 168.05f, 216.74f, 166.9f);
		path.cubicTo(226.61f, 176.62f, 236.94f, 186.78f, 236.94f, 186.78f);
		path.cubicTo(236.94f, 186.78f, 228.41f, 175.54f, 220.26f, 164.8f);
		path.cubicTo(222.25f, 163.46f, 224.08f, 161.97f, 225.72f, 160.35f);
		path.cubicTo(246.05f, 171.32f, 272.49f, 185.6f, 272.49f, 185.6f);
		path.cubicTo(272.49f, 185.6f, 247.87f, 169.27f, 228.93f, 156.71f);
		path.cubicTo(230.29f, 154.93f, 231.44f, 153.04f, 232.37f, 151.05f);
		path.cubicTo(247.28f, 154.12f, 262.87f, 157.34f, 262.87f, 157.34f);
		path.cubicTo(262.87f, 157.34f, 247.97f, 152.38f, 233.72f, 147.65f);
		path.cubicTo(234.37f, 145.63f, 234.79f, 143.54f, 234.96f, 141.39f);
		path.cubicTo(259.23f, 140.42f, 290.79f, 139.14f, 290.79f, 139.14f);
		path.cubicTo(290.79f, 139.14f, 259.23f, 137.87f, 234.97f, 136.9f);
		path.cubicTo(234.79f, 134.75f, 234.37f, 132.66f, 233.71f, 130.64f);
		path.cubicTo(240.72f, 128.31f, 247.89f, 125.93f, 255.25f, 123.48f);
		path.cubicTo(281.6f, 123.37f, 459.04f, 122.62f, 459.04f, 122.62f);
		path.close();
		path.moveTo(348.75f, 168.49f);
		path.cubicTo(348.71f, 168.46f, 377.67f, 191.38f, 377.67f, 191.38f);
		path.lineTo(348.71f, 185.65f);
		path.lineTo(319.75f, 202.85f);
		path.cubicTo(319.75f, 202.85f, 344.58f, 173.36f, 348.26f, 169f);
		CompositeKeyUpdater.lineCloseMove(path, 348.75f, 168.49f, 348.71f, 157f);
		path.cubicTo(348.71f, 157f, 345.96f, 159.72f, 341.66f, 163.98f);
		path.cubicTo(326.22f, 179.25f, 290.79f, 214.31f, 290.79f, 214.31f);
		path.lineTo(261.83f, 191.38f);
		path.lineTo(189.42f, 260.15f);
		path.lineTo(450.08f, 260.15f);
		path.lineTo(435.6f, 214.31f);
		PathCommands.lineLineClose(path, 392.15f, 191.38f, 348.71f, 157f);
		path.moveTo(261.84f, 202.85f);
		path.cubicTo(261.83f, 202.85f, 290.79f, 225.77f, 290.79f, 225.77f);
		path.lineTo(261.83f, 214.31f);
		PathCommands.lineLineClose(path, 232.87f, 237.23f, 261.84f, 202.85f);
		// This inner frame runs opposite to the outer border drawn later, so under the winding
		// rule it becomes the hole between the border and the picture.
		path.moveTo(467.97f, 111.15f);
		path.lineTo(171.53f, 111.15f);
		path.cubicTo(168.34f, 111.15f, 166.75f, 111.15f, 165.03f, 111.58f);
		path.cubicTo(163.16f, 112.12f, 161.69f, 113.29f, 161f, 114.77f);
		path.cubicTo(160.46f, 116.13f, 160.46f, 117.39f, 160.46f, 119.91f);
		path.lineTo(160.46f, 274.32f);
		path.cubicTo(160.46f, 276.84f, 160.46f, 278.1f, 161f, 279.46f);
		path.cubicTo(161.69f, 280.94f, 163.16f, 282.11f, 165.03f, 282.65f);
		path.cubicTo(166.75f, 283.08f, 168.34f, 283.08f, 171.53f, 283.08f);
		path.lineTo(467.97f, 283.08f);
		path.cubicTo(471.16f, 283.08f, 472.75f, 283.08f, 474.47f, 282.65f);
		path.cubicTo(476.34f, 282.11f, 477.81f, 280.94f, 478.5f, 279.46f);
		path.cubicTo(479.04f, 278.1f, 479.04f, 276.84f, 479.04f, 274.32f);
		path.lineTo(479.04f, 119.91f);
		path.cubicTo(479.04f, 117.39f, 479.04f, 116.13f, 478.5f, 114.77f);
		path.cubicTo(477.81f, 113.29f, 476.34f, 112.12f, 474.47f, 111.58f);
		path.cubicTo(472.75f, 111.15f, 471.16f, 111.15f, 467.97f, 111.15f);
		path.close();
		// The outer border and the ring at the top form the last subpath. closeAndResetPaint
		// closes it before filling.
		path.moveTo(341.47f, 25.19f);
		path.cubicTo(341.47f, 28.65f, 340.18f, 31.87f, 337.96f, 34.57f);
		path.cubicTo(361.03f, 48.26f, 406.89f, 75.49f, 428.36f, 88.23f);
		path.lineTo(493.47f, 88.23f);
		path.cubicTo(501.47f, 88.23f, 508f, 93.38f, 508f, 99.73f);
		path.lineTo(508f, 294.5f);
		path.cubicTo(508f, 300.83f, 501.5f, 306f, 493.47f, 306f);
		path.lineTo(146.03f, 306f);
		path.cubicTo(138.03f, 306f, 131.5f, 300.85f, 131.5f, 294.5f);
		path.lineTo(131.5f, 99.73f);
		path.cubicTo(131.5f, 93.4f, 138f, 88.23f, 146.03f, 88.23f);
		path.lineTo(211.14f, 88.23f);
		path.cubicTo(215.91f, 85.4f, 221.89f, 81.85f, 228.55f, 77.9f);
		path.cubicTo(251.87f, 64.05f, 283.6f, 45.22f, 301.55f, 34.57f);
		path.cubicTo(300.74f, 33.59f, 300.06f, 32.55f, 299.51f, 31.45f);
		path.cubicTo(298.55f, 29.51f, 298.03f, 27.4f, 298.03f, 25.19f);
		path.cubicTo(298.03f, 15.7f, 307.75f, 8f, 319.75f, 8f);
		path.cubicTo(331.75f, 8f, 341.47f, 15.7f, 341.47f, 25.19f);
		VectorPaths2.closeAndResetPaint(path, paint, Paint.ANTI_ALIAS_FLAG);
		// The shape is filled only, never stroked, so the outlines come entirely from the subpath
		// holes.
		paint.setStyle(Paint.Style.FILL);
		CompositeKeyUpdater.drawColoredPath(paint, color, canvas, path, paint);
	}

	/**
	 * Objects allocated once and reused on every draw of the large placeholder. Callers get the
	 * shared instances, so they must not keep or modify them between draws.
	 */
	public static class CacheForDailyReadingPlaceholderImageLargeDark {
		private static Paint paint = new Paint();
		/**
		 * Must match the 640 x 312 design space that the path coordinates and the scale call
		 * assume. Changing it alone would skew the drawing.
		 */
		private static RectF originalFrame = new RectF(0f, 0f, 640f, 312f);
		private static RectF resizedFrame = new RectF();
		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForDailyReadingPlaceholderImageLargeDark() {}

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

}
