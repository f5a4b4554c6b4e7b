package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

public class Android65UIRefreshDark {

    // Shared Colors
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;
    public static int sk_baseIconColorActive;

    /**
     * Built during static initialization, so it captures the two gradient colors as they are at
     * class load; assigning those colors later does not change this gradient.
     */
    public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(
            new int[] {
                    Android65UIRefreshDark.sk_iconGradientColor,
                    Android65UIRefreshDark.sk_iconGradientColor2,
            },
            new float[] {
                    0f,
                    1f,
            }
    );
    /**
     * Offset (0, -0.5) with blur 0.5; the color is read once at class load, like the gradient
     * above.
     */
    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(
            Android65UIRefreshDark.sk_iconShadowColor,
            0f,
            -0.5f,
            0.5f
    );

    /**
     * Transfer modes shared by all icons; they hold no per-draw state, so one instance each is
     * enough.
     */
    public static class GlobalCache {
        private GlobalCache() {
        }

        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center, //!< The content is centered in the target rectangle, but it is NOT resized.

    }

    /**
     * Cached drawing objects for the settings icon (gear).
     */
    public static class CacheForSettingsIconDark {
        private CacheForSettingsIconDark() {
        }

        private static Paint paint = new Paint();

        public static Paint getPaint() {
            return paint;
        }

        /**
         * Design size of the artwork; all path coordinates below are in this 24x24 space.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);

        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        private static RectF resizedFrame = new RectF();

        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private static RectF settingsGearIconRect = new RectF();

        public static RectF getSettingsGearIconRect() {
            return settingsGearIconRect;
        }

        private static Path settingsGearIconPath = new Path();

        public static Path getSettingsGearIconPath() {
            return settingsGearIconPath;
        }
    }

        /**
     * for the search settings icon
     */
    public static class CacheForSearchSettingsIconDark {
        private CacheForSearchSettingsIconDark() {
        }

        private static Paint paint = new Paint();

        public static Paint getPaint() {
            return paint;
        }

        private static RectF originalFrame = new RectF(0, 0, 24, 24);

        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        private static RectF resizedFrame = new RectF();

        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private static RectF settingsGearIconRect = new RectF();

        public static RectF getSettingsGearIconRect() {
            return settingsGearIconRect;
        }

        private static Path settingsGearIconPath = new Path();

        public static Path getSettingsGearIconPath() {
            return settingsGearIconPath;
        }
    }

    /**
     * Actually draw the search settings icon and its dependencies
     * @param canvas The canvas we're drawing on
     * @param frame The allocated drawing area
     * @param behavior The drawing behavior. Do we fill up the space or not?
     * @param tapped Has this icon recently been tapped or not?
     */
    public static void drawSearchSettingsIconDark(Canvas canvas, RectF frame, ResizingBehavior behavior, boolean tapped) {
        Paint paint = CacheForSearchSettingsIconDark.getPaint();
        // Tapped state uses the tapped color, not the active color used by the search icon.
        int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        // Matched by the last restore at the end; everything drawn between is in 24x24 design
        // units.
        canvas.save();

        RectF resizedFrame = CacheForSearchSettingsIconDark.getResizedFrame();
        // Fills resizedFrame from the 24x24 original and the target frame; e.g. AspectFit into a
        // 48x96 frame gives a 48x48 square, a scale of 2.
        resizingBehaviorApply(behavior, CacheForSearchSettingsIconDark.getOriginalFrame(), frame, resizedFrame);
        // translate to the resized frame, then scale from the 24x24 design size
        PathCommands.scaleToFrame(resizedFrame, 24f, canvas,
                CompositeKeyUpdater.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

        RectF settingsGearIconRect = CacheForSearchSettingsIconDark.getSettingsGearIconRect();
        // 20x20 bounds of the gear inside the 24x24 design, 2 units of padding on each side.
        settingsGearIconRect.set(2, 2, 2 + 20, 2 + 20);
        Path path = CacheForSearchSettingsIconDark.getSettingsGearIconPath();
        PathCommands.resetMoveAndCurveTo(path, 13.9f, 4.62f, 13.9f, 2.95f);// with 13.9,2.95 on it
        path.cubicTo(13.9f,2.43f,13.48f,2,12.95f,2f);// with 12.95,2 on it
        path.lineTo(11.05f,2f);// with 11.05,2 on it
        path.cubicTo(10.52f,2f,10.1f,2.43f,10.1f,2.95f);// with 10.1,2.95 on it
        path.lineTo(10.1f,4.62f);// with 10.1,4.62 on it
        path.cubicTo(9.4f,4.8f,8.74f,5.08f,8.13f,5.44f);// with 8.13,5.44 on it
        path.lineTo(6.95f,4.25f);// with 6.95,4.25 on it
        path.cubicTo(6.58f,3.88f,5.97f,3.88f,5.6f,4.25f);// with 5.6,4.25 on it
        path.lineTo(4.25f,5.6f);// with 4.25,5.6 on it
        path.cubicTo(3.88f,5.98f,3.88f,6.58f,4.25f,6.95f);// with 4.25,6.95 on it
        path.lineTo(5.44f,8.13f);// with 5.44,8.13 on it
        path.cubicTo(5.08f,8.74f,4.8f,9.4f,4.62f,10.1f);// with 4.62,10.1 on it
        path.lineTo(2.95f,10.1f);// with 2.95,10.1 on it
        path.cubicTo(2.43f,10.1f,2,10.52f,2,11.05f);// with 2,11.05 on it
        path.lineTo(2f,12.95f);// with 2,12.95 on it
        path.cubicTo(2f,13.48f,2.43f,13.9f,2.95f,13.9f);// with 2.95,13.9 on it
        path.lineTo(4.62f,13.9f);// with 4.62,13.9 on it
        path.cubicTo(4.8f,14.6f,5.08f,15.26f,5.44f,15.87f);// with 5.44,15.87 on it
        path.lineTo(4.25f,17.05f);// with 4.25,17.05 on it
        path.cubicTo(3.88f,17.42f,3.88f,18.03f,4.25f,18.4f);// with 4.25,18.4 on it
        path.lineTo(5.6f,19.75f);// with 5.6,19.75 on it
        path.cubicTo(5.98f,20.12f,6.58f,20.12f,6.95f,19.75f);// with 6.95,19.75 on it
        path.lineTo(8.13f,18.56f);// with 8.13,18.56 on it
        path.cubicTo(8.74f,18.92f,9.4f,19.2f,10.1f,19.38f);// with 10.1,19.38 on it
        path.lineTo(10.1f,21.05f);// with 10.1,21.05 on it
        path.cubicTo(10.1f,21.57f,10.52f,22f,11.05f,22f);// with 11.05,22 on it
        path.lineTo(12.95f,22f);// with 12.95,22 on it
        path.cubicTo(13.48f,22f,13.9f,21.57f,13.9f,21.05f);// with 13.9,21.05 on it
        path.lineTo(13.9f,19.38f);// with 13.9,19.38 on it
        path.cubicTo(14.6f,19.2f,15.26f,18.92f,15.87f,18.56f);// with 15.87,18.56 on it
        path.lineTo(17.05f,19.75f);// with 17.05,19.75 on it
        path.cubicTo(17.42f,20.12f,18.03f,20.12f,18.4f,19.75f);// with 18.4,19.75 on it
        path.lineTo(19.75f,18.4f);// with 19.75,18.4 on it
        path.cubicTo(20.12f,18.02f,20.12f,17.42f,19.75f,17.05f);// with 19.75,17.05 on it
        path.lineTo(18.56f,15.87f);// with 18.56,15.87 on it
        path.cubicTo(18.92f,15.26f,19.2f,14.6f,19.38f,13.9f);// with 19.38,13.9 on it
        path.lineTo(21.05f,13.9f);// with 21.05,13.9 on it
        path.cubicTo(21.57f,13.9f,22f,13.48f,22f,12.95f);// with 22,12.95 on it
        path.lineTo(22f,11.05f);// with 22,11.05 on it
        path.cubicTo(22f,10.52f,21.57f,10.1f,21.05f,10.1f);// with 21.05,10.1 on it
        path.lineTo(19.38f,10.1f);// with 19.38,10.1 on it
        path.cubicTo(19.2f,9.4f,18.92f,8.74f,18.56f,8.13f);// with 18.56,8.13 on it
        path.lineTo(19.75f,6.95f);// with 19.75,6.95 on it
        path.cubicTo(20.12f,6.58f,20.12f,5.97f,19.75f,5.6f);// with 19.75,5.6 on it
        path.lineTo(18.4f,4.25f);// with 18.4,4.25 on it
        path.cubicTo(18.02f,3.88f,17.42f,3.88f,17.05f,4.25f);// with 17.05,4.25 on it
        path.lineTo(15.87f,5.44f);// with 15.87,5.44 on it
        path.cubicTo(15.26f,5.08f,14.6f,4.8f,13.9f,4.62f);// with 13.9,4.62 on it
        // The second subpath is the hub circle of radius 4.76 around (12,12); with EVEN_ODD fill
        // it becomes a hole rather than filled area.
        PathCommands.closeAndMoveTo(path, 13.9f, 4.62f, 12f, 16.76f);
        path.cubicTo(14.63f,16.76f,16.76f,14.63f,16.76f,12f);
        path.cubicTo(16.76f,9.37f,14.63f,7.24f,12,7.24f);
        path.cubicTo(9.37f,7.24f,7.24f,9.37f,7.24f,12f);
        path.cubicTo(7.24f,14.63f,9.37f,16.76f,12,16.76f);
        VectorPaths2.resetPathPaint(path, paint, 1);
        // EVEN_ODD is what turns the inner circle into a hole; with WINDING it would depend on the
        // circle's direction.
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);

        // Inner shadow pass: this layer holds the shadow so the destination-out layer below only
        // erases shadow pixels, not the icon already drawn to the canvas.
        canvas.saveLayerAlpha(null, 0xff, Canvas.ALL_SAVE_FLAG);
        // Clears the fill state left by the base pass before the shadow is drawn.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        PathCommands.drawPathWithColor(paint, Android65UIRefreshDark.sk_iconInnerShadow.color, canvas, path, paint);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        // The paint's DST_OUT mode is applied when this layer is restored, so whatever is drawn
        // inside punches holes in the shadow layer beneath it.
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
        PaintCodeShadow sk_iconInnerShadow = Android65UIRefreshDark.sk_iconInnerShadow;
        // Shifts the cutout by the shadow offset (0, -0.5 with the shown values), so the shadow
        // color survives only in a thin band along the path's edge.
        PathCommands.translateAndResetPaint(canvas, paint, sk_iconInnerShadow.dx, sk_iconInnerShadow.dy, Paint.ANTI_ALIAS_FLAG);
        // Only the alpha of this white fill matters under DST_OUT; its color is discarded.
        paint.setColor(0xffffffff);

        Android65UIRefreshDark.sk_iconInnerShadow.setBlurOfPaint(paint);

        canvas.drawPath(path, paint);

        // Three restores match the three saves in this method: this one composites the DST_OUT
        // layer, the next the shadow layer, the last undoes the frame transform. Dropping one
        // leaves the canvas transformed for later drawing.
        canvas.restore();

        canvas.restore();
        canvas.restore();

    }

    /**
     * Draws the search icon, aka the magnifying glass.
     * @param canvas The canvas we're drawing on to.
     * @param frame The {@link RectF} that represents the drawing area of the icon
     * @param behavior The {@link ResizingBehavior} we should implement when resizing.
     * @param tapped When true, the active color will be used
     */
    public static void drawSearchIconDark2(Canvas canvas, RectF frame, ResizingBehavior behavior, boolean tapped) {
        Paint paint = CacheForSearchIconDark2.getPaint();
        // Unlike the gear icons, tapped uses the active color.
        int color = tapped ? sk_baseIconColorActive : sk_baseIconColor;

        // Only one save here, so one restore at the end.
        canvas.save();

        RectF resizedFrame = CacheForSearchIconDark2.getResizedFrame();
        resizingBehaviorApply(behavior, CacheForSearchIconDark2.getOriginalFrame(), frame, resizedFrame);
        // translate to the resized frame, then scale from the 24x24 design size
        PathCommands.scaleToFrame(resizedFrame, 24f, canvas,
                CompositeKeyUpdater.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

        RectF bezierRect = CacheForSearchIconDark2.getBezierRect();
        bezierRect.set(3f, 4f, 20.98f, 21.98f);
        Path path = CacheForSearchIconDark2.getBezierPath();
        // Outer outline of the ring and handle; the moveTo at (10,5.5) adds the lens circle of
        // radius 5.5 around (10,11), which EVEN_ODD turns into a hole.
        PathCommands.resetMoveAndCurveTo(path, 15.57f, 15.24f, 20.68f, 20.43f);
        path.cubicTo(21.08f,20.83f ,21.07f,21.46f ,20.68f,21.86f );
        path.lineTo(20.86f,21.68f );
        path.cubicTo(20.47f,22.08f ,19.84f,22.08f ,19.46f,21.69f );
        path.lineTo(14.34f,16.49f );
        path.cubicTo(13.15f,17.44f ,11.64f,18,10,18f );
        path.cubicTo(6.13f,18,3,14.87f ,3,11f );
        path.cubicTo(3,7.13f ,6.13f,4,10,4f );
        path.cubicTo(13.87f,4,17,7.13f ,17,11f );
        path.cubicTo(17,12.6f ,16.47f,14.07f ,15.57f,15.24f );
        path.close();
        path.moveTo(10,5.5f );
        path.cubicTo(6.96f,5.5f ,4.5f,7.96f ,4.5f,11f );
        path.cubicTo(4.5f,14.04f ,6.96f,16.5f ,10,16.5f );
        path.cubicTo(13.04f,16.5f ,15.5f,14.04f ,15.5f,11f );
        path.cubicTo(15.5f,7.96f ,13.04f,5.5f ,10,5.5f );
        VectorPaths2.resetPathPaint(path, paint, 1);
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);


        RectF bezier3Rect3Rect = CacheForSearchIconDark2.getBezier3Rect();
        // Bounds of the lens, 11x11 from (4.5,5.5), the same circle as the hole cut above.
        bezier3Rect3Rect.set(4.5f, 5.5f,4.5f + 11f, 5.5f + 11f );
        Path bezier3Path = CacheForSearchIconDark2.getBezier3Path();
        bezier3Path.reset();
        // Crescent inside the lens: the lens circle minus a circle of radius 4.5 around (11,12),
        // leaving a sliver along the upper-left rim.
        bezier3Path.moveTo(15.48f, 11.53f);
        bezier3Path.cubicTo(15.49f,11.35f,15.5f,11.18f,15.5f,11f);
        bezier3Path.cubicTo(15.5f,7.96f,13.04f,5.5f,10f,5.5f);
        bezier3Path.cubicTo(6.96f,5.5f,4.5f,7.96f,4.5f,11f);
        bezier3Path.cubicTo(4.5f,14.04f,6.96f,16.5f,10f,16.5f);
        bezier3Path.cubicTo(10.18f,16.5f,10.35f,16.49f,10.53f,16.48f);
        bezier3Path.cubicTo(8.26f,16.24f,6.5f,14.32f,6.5f,12f);
        bezier3Path.cubicTo(6.5f,9.51f,8.51f,7.5f,11f,7.5f);
        bezier3Path.cubicTo(13.32f,7.5f,15.24f,9.26f,15.48f,11.53f);
        bezier3Path.close();

        // Reset so the solid color of the ring pass does not linger under the gradient shader.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier3Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(
                CacheForSearchIconDark2.getBezier3PathGradient().get(sk_iconGradient,10f,5.5f,10f,11f)
        );
        canvas.drawPath(bezier3Path, paint);

        canvas.restore();
    }

    /**
     * Draws the settings icon (gear)
     * @param canvas The canvas we're drawing on
     * @param frame The allocated drawing area
     * @param behavior The drawing behavior. Do we fill up the space or not?
     * @param tapped Has this icon recently been tapped or not?
     */
    public static void drawSettingsIconDark(Canvas canvas, RectF frame, ResizingBehavior behavior, boolean tapped) {
        Paint paint = CacheForSettingsIconDark.getPaint();
        int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        canvas.save();

        RectF resizedFrame = CacheForSettingsIconDark.getResizedFrame();
        resizingBehaviorApply(behavior, CacheForSettingsIconDark.getOriginalFrame(), frame, resizedFrame);
        // translate to the resized frame, then scale from the 24x24 design size
        PathCommands.scaleToFrame(resizedFrame, 24f, canvas,
                CompositeKeyUpdater.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

        RectF settingsGearIconRect = CacheForSettingsIconDark.getSettingsGearIconRect();
        // 20x20 bounds of the gear inside the 24x24 design, 2 units of padding on each side.
        settingsGearIconRect.set(2, 2, 2 + 20, 2 + 20);
        Path path = CacheForSettingsIconDark.getSettingsGearIconPath();
        PathCommands.resetMoveAndCurveTo(path, 13.9f, 4.62f, 13.9f, 2.95f);
        path.cubicTo(13.9f,2.43f,13.48f,2,12.95f,2f);
        path.lineTo(11.05f,2f);
        path.cubicTo(10.52f,2f,10.1f,2.43f,10.1f,2.95f);
        path.lineTo(10.1f,4.62f);
        path.cubicTo(9.4f,4.8f,8.74f,5.08f,8.13f,5.44f);
        path.lineTo(6.95f,4.25f);
        path.cubicTo(6.58f,3.88f,5.97f,3.88f,5.6f,4.25f);
        path.lineTo(4.25f,5.6f);
        path.cubicTo(3.88f,5.98f,3.88f,6.58f,4.25f,6.95f);
        path.lineTo(5.44f,8.13f);
        path.cubicTo(5.08f,8.74f,4.8f,9.4f,4.62f,10.1f);
        path.lineTo(2.95f,10.1f);
        path.cubicTo(2.43f,10.1f,2,10.52f,2,11.05f);
        path.lineTo(2f,12.95f);
        path.cubicTo(2f,13.48f,2.43f,13.9f,2.95f,13.9f);
        path.lineTo(4.62f,13.9f);
        path.cubicTo(4.8f,14.6f,5.08f,15.26f,5.44f,15.87f);
        path.lineTo(4.25f,17.05f);
        path.cubicTo(3.88f,17.42f,3.88f,18.03f,4.25f,18.4f);
        path.lineTo(5.6f,19.75f);
        path.cubicTo(5.98f,20.12f,6.58f,20.12f,6.95f,19.75f);
        path.lineTo(8.13f,18.56f);
        path.cubicTo(8.74f,18.92f,9.4f,19.2f,10.1f,19.38f);
        path.lineTo(10.1f,21.05f);
        path.cubicTo(10.1f,21.57f,10.52f,22f,11.05f,22f);
        path.lineTo(12.95f,22f);
        path.cubicTo(13.48f,22f,13.9f,21.57f,13.9f,21.05f);
        path.lineTo(13.9f,19.38f);
        path.cubicTo(14.6f,19.2f,15.26f,18.92f,15.87f,18.56f);
        path.lineTo(17.05f,19.75f);
        path.cubicTo(17.42f,20.12f,18.03f,20.12f,18.4f,19.75f);
        path.lineTo(19.75f,18.4f);
        path.cubicTo(20.12f,18.02f,20.12f,17.42f,19.75f,17.05f);
        path.lineTo(18.56f,15.87f);
        path.cubicTo(18.92f,15.26f,19.2f,14.6f,19.38f,13.9f);
        path.lineTo(21.05f,13.9f);
        path.cubicTo(21.57f,13.9f,22f,13.48f,22f,12.95f);
        path.lineTo(22f,11.05f);
        path.cubicTo(22f,10.52f,21.57f,10.1f,21.05f,10.1f);
        path.lineTo(19.38f,10.1f);
        path.cubicTo(19.2f,9.4f,18.92f,8.74f,18.56f,8.13f);
        path.lineTo(19.75f,6.95f);
        path.cubicTo(20.12f,6.58f,20.12f,5.97f,19.75f,5.6f);
        path.lineTo(18.4f,4.25f);
        path.cubicTo(18.02f,3.88f,17.42f,3.88f,17.05f,4.25f);
        path.lineTo(15.87f,5.44f);
        path.cubicTo(15.26f,5.08f,14.6f,4.8f,13.9f,4.62f);
        // The second subpath is the hub circle of radius 4.76 around (12,12); with EVEN_ODD fill
        // it becomes a hole.
        PathCommands.closeAndMoveTo(path, 13.9f, 4.62f, 12f, 16.76f);
        path.cubicTo(14.63f,16.76f,16.76f,14.63f,16.76f,12f);
        path.cubicTo(16.76f,9.37f,14.63f,7.24f,12,7.24f);
        path.cubicTo(9.37f,7.24f,7.24f,9.37f,7.24f,12f);
        path.cubicTo(7.24f,14.63f,9.37f,16.76f,12,16.76f);
        VectorPaths2.resetPathPaint(path, paint, 1);
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);

        // Inner shadow pass: this layer holds the shadow so the destination-out layer below only
        // erases shadow pixels, not the gear already drawn to the canvas.
        canvas.saveLayerAlpha(null, 0xff, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        PathCommands.drawPathWithColor(paint, Android65UIRefreshDark.sk_iconInnerShadow.color, canvas, path, paint);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        // The paint's DST_OUT mode is applied when this layer is restored, so whatever is drawn
        // inside punches holes in the shadow layer beneath it.
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
        PaintCodeShadow sk_iconInnerShadow = Android65UIRefreshDark.sk_iconInnerShadow;
        // Shifts the cutout by the shadow offset (0, -0.5 with the shown values), so the shadow
        // color survives only in a thin band along the gear's edge.
        PathCommands.translateAndResetPaint(canvas, paint, sk_iconInnerShadow.dx, sk_iconInnerShadow.dy, Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);

        Android65UIRefreshDark.sk_iconInnerShadow.setBlurOfPaint(paint);

        canvas.drawPath(path, paint);

        // Three restores match the three saves in this method: DST_OUT layer, shadow layer, then
        // the frame transform. They must stay balanced with the saves.
        canvas.restore();

        canvas.restore();
        canvas.restore();
    }


}
