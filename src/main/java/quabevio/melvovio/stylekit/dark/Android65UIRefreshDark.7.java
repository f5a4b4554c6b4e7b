package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Drawing routines for dark-theme icons. Each icon keeps its Paint, Path and RectF objects in a
 * static cache class, so a draw call allocates nothing. Because those objects are shared, draw
 * calls must not run at the same time on different threads.
 */
public class Android65UIRefreshDark {

    //region Custom Enums

    public enum ResizingBehavior {
        AspectFit,//!< The content is proportionally resized to fit into the target rectangle.
        AspectFill,//!< The content is proportionally resized to completely fill the target rectangle.
        Stretch,//!< The content is stretched to match the entire target rectangle.
        Center//!< The content is centered in the target rectangle, but it is NOT resized.
    }
    //endregion

    public static int sk_baseIconColor;
    /**
     * The fill color used when the tap flag is true; sk_baseIconColor is used otherwise. Both are
     * read on every draw, so a change shows up on the next draw without rebuilding any cached
     * object.
     */
    public static int sk_baseIconColorTapped;

    //region Cache For Daily Reading Placeholder Image Tiny Dark
    public static class CacheForDailyReadingPlaceholderImageTinyDark {
        /**
         * Private so the holder cannot be instantiated; it only supplies shared static objects.
         */
        private CacheForDailyReadingPlaceholderImageTinyDark() {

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

        public static RectF getBezier3Rect() {
            return bezier3Rect;
        }

        public static Path getBezier3Path() {
            return bezier3Path;
        }

        private static Paint paint = new Paint();
        /**
         * The icon's design space is 58 by 58 units, and every path coordinate below is given in
         * it. The scale factor in the draw method divides by this width and height, so changing it
         * without changing the coordinates stretches or shrinks the drawing.
         */
        private static RectF originalFrame = new RectF(0, 0, 58, 58);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
    }
    //endregion

    //region Draw Daily Reading Placeholder Dark
    public static void drawDailyReadingPlaceholderImageTinyDark(Canvas canvas,
                                                                RectF targetFrame,
                                                                ResizingBehavior resizing,
                                                                boolean tap) {
        // The shared Paint is reset before use further down, so settings left on it by an earlier
        // call do not carry over.
        Paint paint = CacheForDailyReadingPlaceholderImageTinyDark.getPaint();
        int color = tap ? sk_baseIconColorTapped : sk_baseIconColor;

        //region Local Variables

// Local Variables
        RectF resizedFrame = CacheForDailyReadingPlaceholderImageTinyDark.getResizedFrame();

// Resize to Target Frame
        canvas.save();
        // Fills resizedFrame from the 58x58 design frame and the caller's target according to the
        // resizing mode. The translate and scale that follow depend on this result, so this call
        // must come first.
        resizingBehaviorApply(resizing, CacheForDailyReadingPlaceholderImageTinyDark.getOriginalFrame(), targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Maps design units onto the resized frame. For example, a 116x116 resized frame gives a
        // scale of 116 / 58 = 2 on each axis. With AspectFit or AspectFill the two factors stay
        // equal; with Stretch they can differ.
        canvas.scale(resizedFrame.width() / CacheForDailyReadingPlaceholderImageTinyDark.getOriginalFrame().width(), resizedFrame.height() / CacheForDailyReadingPlaceholderImageTinyDark.getOriginalFrame().height());

//region Bezier 3 Drawing
        RectF bezier3Rect = CacheForDailyReadingPlaceholderImageTinyDark.getBezier3Rect();
        // Set to the 54x54 area starting at (2, 2), which is the outer bounds of the outline drawn
        // below. The drawing itself never reads this rect.
        bezier3Rect.set(2, 2, 2 + 54, 2 + 54);

// Bezier 3 Method
        Path bezier3Path = CacheForDailyReadingPlaceholderImageTinyDark.getBezier3Path();
        // The Path object is shared across calls, so it is cleared first. Without the reset, each
        // call would append a further copy of every contour.
        bezier3Path.reset();
        bezier3Path.moveTo(29.87F, 8.11F);
        bezier3Path.cubicTo(29.6F, 8.19F, 29.3F, 8.23F, 29.0F, 8.23F);
        bezier3Path.cubicTo(28.7F, 8.23F, 28.4F, 8.19F, 28.13F, 8.11F);
        bezier3Path.cubicTo(25.74F, 9.9F, 20.98F, 13.47F, 17.44F, 16.12F);
        bezier3Path.cubicTo(17.25F, 16.27F, 17.06F, 16.4F, 16.88F, 16.54F);
        bezier3Path.cubicTo(16.93F, 16.54F, 17.19F, 16.54F, 17.44F, 16.54F);
        bezier3Path.cubicTo(22.41F, 16.54F, 41.12F, 16.54F, 41.12F, 16.54F);
        bezier3Path.cubicTo(37.53F, 13.85F, 32.39F, 9.99F, 29.87F, 8.11F);
        bezier3Path.close();

        // Each moveTo starts a new contour, and close() ends it. All of these contours are filled
        // together by a single drawPath call.
        bezier3Path.moveTo(20.12F, 22.77F);
        bezier3Path.cubicTo(20.12F, 22.77F, 19.68F, 22.77F, 19.68F, 22.77F);
        bezier3Path.cubicTo(18.84F, 22.99F, 17.64F, 23.3F, 16.47F, 23.61F);
        bezier3Path.cubicTo(16.36F, 23.32F, 16.23F, 23.04F, 16.08F, 22.77F);
        bezier3Path.lineTo(20.12F, 22.77F);
        bezier3Path.lineTo(20.12F, 22.77F);
        bezier3Path.close();

        bezier3Path.moveTo(48.98F, 22.77F);
        bezier3Path.cubicTo(49.2F, 22.77F, 49.32F, 22.77F, 49.42F, 22.8F);
        bezier3Path.cubicTo(49.58F, 22.86F, 49.68F, 22.96F, 49.73F, 23.1F);
        bezier3Path.cubicTo(49.77F, 23.22F, 49.77F, 23.33F, 49.77F, 23.56F);
        bezier3Path.lineTo(49.77F, 48.98F);
        bezier3Path.cubicTo(49.77F, 49.2F, 49.77F, 49.32F, 49.74F, 49.42F);
        bezier3Path.cubicTo(49.68F, 49.58F, 49.58F, 49.68F, 49.44F, 49.73F);
        bezier3Path.cubicTo(49.32F, 49.77F, 49.2F, 49.77F, 48.98F, 49.77F);
        bezier3Path.lineTo(9.02F, 49.77F);
        bezier3Path.cubicTo(8.8F, 49.77F, 8.68F, 49.77F, 8.58F, 49.74F);
        bezier3Path.cubicTo(8.42F, 49.68F, 8.32F, 49.58F, 8.27F, 49.44F);
        bezier3Path.cubicTo(8.23F, 49.32F, 8.23F, 49.2F, 8.23F, 48.98F);
        bezier3Path.cubicTo(8.23F, 48.98F, 8.23F, 42.18F, 8.23F, 35.62F);
        bezier3Path.cubicTo(8.23F, 35.12F, 8.23F, 34.62F, 8.23F, 34.12F);
        bezier3Path.cubicTo(8.23F, 33.03F, 8.23F, 31.97F, 8.23F, 30.95F);
        bezier3Path.cubicTo(8.46F, 31.09F, 8.71F, 31.22F, 8.96F, 31.32F);
        bezier3Path.cubicTo(8.73F, 32.22F, 8.48F, 33.18F, 8.23F, 34.12F);
        bezier3Path.cubicTo(8.23F, 34.61F, 8.23F, 35.11F, 8.23F, 35.62F);
        bezier3Path.lineTo(9.7F, 31.58F);
        bezier3Path.cubicTo(10.06F, 31.67F, 10.42F, 31.73F, 10.79F, 31.75F);
        bezier3Path.cubicTo(10.95F, 34.04F, 11.1F, 36.44F, 11.1F, 36.44F);
        bezier3Path.cubicTo(11.1F, 36.44F, 11.26F, 34.04F, 11.42F, 31.75F);
        bezier3Path.cubicTo(11.79F, 31.73F, 12.15F, 31.67F, 12.51F, 31.58F);
        bezier3Path.cubicTo(13.74F, 34.97F, 15.35F, 39.38F, 15.35F, 39.38F);
        bezier3Path.cubicTo(15.35F, 39.38F, 14.16F, 34.83F, 13.25F, 31.32F);
        bezier3Path.cubicTo(13.59F, 31.18F, 13.92F, 31.0F, 14.23F, 30.79F);
        bezier3Path.cubicTo(15.64F, 32.55F, 17.12F, 34.4F, 17.12F, 34.4F);
        bezier3Path.cubicTo(17.12F, 34.4F, 15.9F, 32.36F, 14.73F, 30.41F);
        bezier3Path.cubicTo(15.02F, 30.17F, 15.28F, 29.9F, 15.51F, 29.61F);
        bezier3Path.cubicTo(18.43F, 31.6F, 22.22F, 34.18F, 22.22F, 34.18F);
        bezier3Path.cubicTo(22.22F, 34.18F, 18.69F, 31.22F, 15.97F, 28.95F);
        bezier3Path.cubicTo(16.17F, 28.63F, 16.33F, 28.28F, 16.47F, 27.92F);
        bezier3Path.cubicTo(18.61F, 28.48F, 20.84F, 29.06F, 20.84F, 29.06F);
        bezier3Path.cubicTo(20.84F, 29.06F, 18.7F, 28.16F, 16.66F, 27.31F);
        bezier3Path.cubicTo(16.75F, 26.94F, 16.81F, 26.56F, 16.84F, 26.17F);
        bezier3Path.cubicTo(20.32F, 25.99F, 24.85F, 25.76F, 24.85F, 25.76F);
        bezier3Path.cubicTo(24.85F, 25.76F, 20.32F, 25.53F, 16.84F, 25.36F);
        bezier3Path.cubicTo(16.81F, 24.97F, 16.75F, 24.59F, 16.66F, 24.22F);
        bezier3Path.cubicTo(17.67F, 23.8F, 18.69F, 23.37F, 19.75F, 22.93F);
        bezier3Path.cubicTo(23.53F, 22.91F, 48.98F, 22.77F, 48.98F, 22.77F);
        bezier3Path.close();

        bezier3Path.moveTo(33.16F, 31.08F);
        bezier3Path.cubicTo(33.15F, 31.08F, 37.31F, 35.23F, 37.31F, 35.23F);
        bezier3Path.lineTo(33.15F, 34.19F);
        bezier3Path.lineTo(29.0F, 37.31F);
        bezier3Path.cubicTo(29.0F, 37.31F, 32.56F, 31.97F, 33.09F, 31.17F);
        bezier3Path.lineTo(33.16F, 31.08F);
        bezier3Path.close();

        bezier3Path.moveTo(33.15F, 29.0F);
        bezier3Path.cubicTo(33.15F, 29.0F, 32.76F, 29.49F, 32.14F, 30.26F);
        bezier3Path.cubicTo(29.93F, 33.03F, 24.85F, 39.38F, 24.85F, 39.38F);
        bezier3Path.lineTo(20.69F, 35.23F);
        bezier3Path.lineTo(10.31F, 47.69F);
        bezier3Path.lineTo(47.69F, 47.69F);
        bezier3Path.lineTo(45.62F, 39.38F);
        bezier3Path.lineTo(39.38F, 35.23F);
        bezier3Path.lineTo(33.15F, 29.0F);
        bezier3Path.close();

        bezier3Path.moveTo(20.69F, 37.31F);
        bezier3Path.cubicTo(20.69F, 37.31F, 24.85F, 41.46F, 24.85F, 41.46F);
        bezier3Path.lineTo(20.69F, 39.38F);
        bezier3Path.lineTo(16.54F, 43.54F);
        bezier3Path.lineTo(20.69F, 37.31F);
        bezier3Path.close();

        // This rounded rectangle runs from 6.15 to 51.85 horizontally and from 20.69 to 51.85
        // vertically. It lies inside the larger outline that starts at line 189.
        bezier3Path.moveTo(50.26F, 20.69F);
        bezier3Path.lineTo(7.74F, 20.69F);
        bezier3Path.cubicTo(7.28F, 20.69F, 7.06F, 20.69F, 6.81F, 20.77F);
        bezier3Path.cubicTo(6.54F, 20.87F, 6.33F, 21.08F, 6.23F, 21.35F);
        bezier3Path.cubicTo(6.15F, 21.59F, 6.15F, 21.82F, 6.15F, 22.28F);
        bezier3Path.lineTo(6.15F, 50.26F);
        bezier3Path.cubicTo(6.15F, 50.72F, 6.15F, 50.94F, 6.23F, 51.19F);
        bezier3Path.cubicTo(6.33F, 51.46F, 6.54F, 51.67F, 6.81F, 51.77F);
        bezier3Path.cubicTo(7.06F, 51.85F, 7.28F, 51.85F, 7.74F, 51.85F);
        bezier3Path.lineTo(50.26F, 51.85F);
        bezier3Path.cubicTo(50.72F, 51.85F, 50.94F, 51.85F, 51.19F, 51.77F);
        bezier3Path.cubicTo(51.46F, 51.67F, 51.67F, 51.46F, 51.77F, 51.19F);
        bezier3Path.cubicTo(51.85F, 50.94F, 51.85F, 50.72F, 51.85F, 50.26F);
        bezier3Path.lineTo(51.85F, 22.28F);
        bezier3Path.cubicTo(51.85F, 21.82F, 51.85F, 21.59F, 51.77F, 21.35F);
        bezier3Path.cubicTo(51.67F, 21.08F, 51.46F, 20.87F, 51.19F, 20.77F);
        bezier3Path.cubicTo(50.94F, 20.69F, 50.72F, 20.69F, 50.26F, 20.69F);
        bezier3Path.close();

        // The outer outline spans 2 to 56 on both axes, matching bezier3Rect. It has rounded
        // corners and a circle-topped peak near y = 2.
        bezier3Path.moveTo(32.12F, 5.12F);
        bezier3Path.cubicTo(32.12F, 5.74F, 31.93F, 6.33F, 31.61F, 6.81F);
        bezier3Path.cubicTo(34.92F, 9.3F, 41.5F, 14.23F, 44.58F, 16.54F);
        bezier3Path.lineTo(53.92F, 16.54F);
        bezier3Path.cubicTo(55.06F, 16.54F, 56.0F, 17.47F, 56.0F, 18.62F);
        bezier3Path.lineTo(56.0F, 53.92F);
        bezier3Path.cubicTo(56.0F, 55.06F, 55.07F, 56.0F, 53.92F, 56.0F);
        bezier3Path.lineTo(4.08F, 56.0F);
        bezier3Path.cubicTo(2.94F, 56.0F, 2.0F, 55.07F, 2.0F, 53.92F);
        bezier3Path.lineTo(2.0F, 18.62F);
        bezier3Path.cubicTo(2.0F, 17.48F, 2.93F, 16.54F, 4.08F, 16.54F);
        bezier3Path.lineTo(13.42F, 16.54F);
        bezier3Path.cubicTo(14.11F, 16.03F, 14.96F, 15.38F, 15.92F, 14.67F);
        bezier3Path.cubicTo(19.26F, 12.16F, 23.82F, 8.74F, 26.39F, 6.81F);
        bezier3Path.cubicTo(26.27F, 6.64F, 26.18F, 6.45F, 26.1F, 6.25F);
        bezier3Path.cubicTo(25.96F, 5.9F, 25.88F, 5.52F, 25.88F, 5.12F);
        bezier3Path.cubicTo(25.88F, 3.39F, 27.28F, 2.0F, 29.0F, 2.0F);
        bezier3Path.cubicTo(30.72F, 2.0F, 32.12F, 3.39F, 32.12F, 5.12F);
        bezier3Path.close();

        // Bezier 3 Drawing
        paint.reset();
        // setFlags replaces all the flags at once, so anti-aliasing ends up as the only flag set.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier3Path, paint);
        //endregion

        // Restore the canvas state.
        canvas.restore();

        //endregion
    }
    //endregion

    //region Draw Display Settings Icon Dark
    public static class CacheForDisplaySettingsIconDark {
        /**
         * Private so the holder cannot be instantiated; it only supplies shared static objects.
         */
        private CacheForDisplaySettingsIconDark() {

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

        private static Paint paint = new Paint();
        /**
         * This icon is designed on a 24x24 grid, so a 48x48 resized frame gives a scale of 2.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
    }

    /// Draw Display Settings Dark
    public static void drawDisplaySettingsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing,
                                                   boolean fTapped) {
        Paint paint = CacheForDisplaySettingsIconDark.getPaint();
        // This icon's tapped flag picks the color the same way the other icon does.
        int color = fTapped ? sk_baseIconColorTapped : sk_baseIconColor;
//region Local Variables

// Local Variables
        RectF resizedFrame = CacheForDisplaySettingsIconDark.getResizedFrame();

// Resize to Target Frame
        canvas.save();
        // This call must run before the translate and scale below, because they read resizedFrame.
        resizingBehaviorApply(resizing, CacheForDisplaySettingsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / CacheForDisplaySettingsIconDark.getOriginalFrame().width(), resizedFrame.height() / CacheForDisplaySettingsIconDark.getOriginalFrame().height());

//region Bezier Drawing
        RectF bezierRect = CacheForDisplaySettingsIconDark.getBezierRect();
        // Set to the glyph bounds, 2 to 21.29 horizontally and 5.57 to 18.23 vertically. The
        // drawing never reads this rect.
        bezierRect.set(2.0F, 5.57F, 21.29F, 18.23F);

// Bezier Method
        Path bezierPath = CacheForDisplaySettingsIconDark.getBezierPath();
        // Clears the shared path so that contours from the previous call are not drawn twice.
        bezierPath.reset();
        // The small triangle here is the counter of the letter shape whose outer contour starts at
        // line 289. Under the even-odd fill set below, this inner area is left unpainted.
        bezierPath.moveTo(5.72F, 12.91F);
        bezierPath.lineTo(6.16F, 11.39F);
        bezierPath.cubicTo(6.56F, 10.08F, 6.92F, 8.67F, 7.26F, 7.28F);
        bezierPath.lineTo(7.34F, 7.28F);
        bezierPath.cubicTo(7.7F, 8.65F, 8.08F, 10.08F, 8.46F, 11.39F);
        bezierPath.lineTo(8.9F, 12.91F);
        bezierPath.lineTo(5.72F, 12.91F);
        bezierPath.close();

        bezierPath.moveTo(10.36F, 18.0F);
        bezierPath.lineTo(12.7F, 18.0F);
        bezierPath.lineTo(8.65F, 5.57F);
        bezierPath.lineTo(6.07F, 5.57F);
        bezierPath.lineTo(2.0F, 18.0F);
        bezierPath.lineTo(4.26F, 18.0F);
        bezierPath.lineTo(5.23F, 14.64F);
        bezierPath.lineTo(9.39F, 14.64F);
        bezierPath.lineTo(10.36F, 18.0F);
        bezierPath.close();

        bezierPath.moveTo(13.61F, 15.49F);
        bezierPath.cubicTo(13.61F, 17.13F, 14.75F, 18.23F, 16.38F, 18.23F);
        bezierPath.cubicTo(17.49F, 18.23F, 18.43F, 17.68F, 19.27F, 16.97F);
        bezierPath.lineTo(19.33F, 16.97F);
        bezierPath.lineTo(19.5F, 18.0F);
        bezierPath.lineTo(21.29F, 18.0F);
        bezierPath.lineTo(21.29F, 12.47F);
        bezierPath.cubicTo(21.29F, 9.87F, 20.15F, 8.44F, 17.81F, 8.44F);
        bezierPath.cubicTo(16.33F, 8.44F, 15.02F, 9.01F, 13.99F, 9.66F);
        bezierPath.lineTo(14.79F, 11.12F);
        bezierPath.cubicTo(15.6F, 10.63F, 16.48F, 10.21F, 17.41F, 10.21F);
        bezierPath.cubicTo(18.66F, 10.21F, 19.08F, 11.05F, 19.1F, 12.03F);
        bezierPath.cubicTo(15.28F, 12.45F, 13.61F, 13.5F, 13.61F, 15.49F);
        bezierPath.lineTo(13.61F, 15.49F);
        bezierPath.close();

        // Inner contour of the second glyph, which even-odd filling leaves unpainted.
        bezierPath.moveTo(15.74F, 15.32F);
        bezierPath.cubicTo(15.74F, 14.39F, 16.57F, 13.73F, 19.1F, 13.4F);
        bezierPath.lineTo(19.1F, 15.49F);
        bezierPath.cubicTo(18.42F, 16.14F, 17.83F, 16.52F, 17.07F, 16.52F);
        bezierPath.cubicTo(16.29F, 16.52F, 15.74F, 16.16F, 15.74F, 15.32F);
        bezierPath.lineTo(15.74F, 15.32F);
        bezierPath.close();
        // The reset on this line also clears any fill settings that the other icon's drawing left
        // behind.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The even-odd fill type is stored on the shared Path, and reset() restores the path's
        // default fill type. So it must be set again after the contours are built on every call.
        // Without it, the inner contours would be filled in instead of left as holes.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
// Bezier Drawing
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezierPath, paint);
        //endregion

        // Restore the canvas state.
        canvas.restore();

        //endregion
    }
    //endregion
}
