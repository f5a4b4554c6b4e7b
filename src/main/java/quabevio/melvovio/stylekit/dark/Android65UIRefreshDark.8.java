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

/**
 * Vector drawings of tab-bar and split-view icons for the dark theme. Each is designed on a 24 by
 * 24 grid and scaled into the caller's frame.
 */
public class Android65UIRefreshDark {
    //// Cache
    
    public static class GlobalCache {
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        
        private GlobalCache() {}
    }
    
    /**
     * Objects reused by every call to drawDownloadsIconTabBarDark, so no Paint, RectF or Path is
     * allocated per frame. The fields are static and mutable, so calls that use this cache must
     * not overlap, for example from two threads.
     */
    public static class CacheForDownloadsIconTabBarDark {
        
        private static Paint paint;
        private static RectF originalFrame;
        private static RectF resizedFrame;
        private static RectF rectangleRect;
        private static RectF bezier2Rect;
        private static Path bezier2Path;
        static {
            paint = new Paint();
            // Design-space bounds of the icon. The resizing behaviour maps this 24 by 24 box into
            // the target frame, so it must match the grid the path coordinates use.
            originalFrame = new RectF(0,0,24,24);
            // Output of resizingBehaviorApply. It is overwritten on every draw.
            resizedFrame = new RectF();

            rectangleRect = new RectF();
            
            bezier2Rect = new RectF();
            bezier2Path = new Path();
        }
        
        private CacheForDownloadsIconTabBarDark() {}
        
        public static Paint getPaint() {
            return paint;
        }
        
        public static RectF getOriginalFrame() {
            return originalFrame;
        }
        
        public static RectF getResizedFrame() {
            return resizedFrame;
        }
        
        
        public static RectF getRectangleRect() {
            return rectangleRect;
        }
        
        
        
        public static RectF getBezier2Rect() {
            return bezier2Rect;
        }
        
        public static Path getBezier2Path() {
            return bezier2Path;
        }
    }
    
    /**
     * Reused objects for drawFavoriteInSplitIconDark. Like the other caches, it is shared static
     * state, so draws must not run concurrently.
     */
    public static class CacheForFavoriteInSplitIconDark {
        
        private static Paint paint;
        private static RectF originalFrame;
        private static RectF resizedFrame;
        private static RectF bezierRect;
        private static Path bezierPath;
        private static RectF bezier2Rect;
        private static Path bezier2Path;
        static {
            paint = new Paint();
            originalFrame = new RectF(0,0,24,24);
            resizedFrame = new RectF();

            bezierRect = new RectF();
            bezierPath = new Path();
            bezier2Rect = new RectF();
            bezier2Path = new Path();
        }
        
        private CacheForFavoriteInSplitIconDark() {}
        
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
        
        public static RectF getBezier2Rect() {
            return bezier2Rect;
        }
        
        public static Path getBezier2Path() {
            return bezier2Path;
        }
    }
    
    /**
     * Reused objects for drawFontsIconDark. These are shared static state, so draws must not run
     * concurrently.
     */
    public static class CacheForFontsIconDark {
        
        private static Paint paint;
        private static RectF originalFrame;
        private static RectF resizedFrame;
        private static RectF rectangle590Copy7Rect;
        private static Path rectangle590Copy7Path;
        private static RectF bezier2Rect;
        private static Path bezier2Path;
        static {
            paint = new Paint();
            originalFrame = new RectF(0,0,24,24);
            resizedFrame = new RectF();

            rectangle590Copy7Rect = new RectF();
            rectangle590Copy7Path = new Path();
            bezier2Rect = new RectF();
            bezier2Path = new Path();
        }
        
        private CacheForFontsIconDark() {}
        
        public static Paint getPaint() {
            return paint;
        }
        
        public static RectF getOriginalFrame() {
            return originalFrame;
        }
        
        public static RectF getResizedFrame() {
            return resizedFrame;
        }
        
        
        public static RectF getRectangle590Copy7Rect() {
            return rectangle590Copy7Rect;
        }
        
        public static Path getRectangle590Copy7Path() {
            return rectangle590Copy7Path;
        }
        
        public static RectF getBezier2Rect() {
            return bezier2Rect;
        }
        
        public static Path getBezier2Path() {
            return bezier2Path;
        }
    }
    
    /**
     * Reused objects for drawFavoritesIconDark. These are shared static state, so draws must not
     * run concurrently.
     */
    public static class CacheForFavoritesIconDark {
        
        private static Paint paint;
        private static RectF originalFrame;
        private static RectF resizedFrame;
        private static RectF bezierRect;
        private static Path bezierPath;
        static {
            paint = new Paint();
            originalFrame = new RectF(0,0,24,24);
            resizedFrame = new RectF();

            bezierRect = new RectF();
            bezierPath = new Path();
        }
        
        private CacheForFavoritesIconDark() {}
        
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
    
    
    //// Styling
    public static int sk_baseIconColor;
    /**
     * The colour used by the split, fonts and favourites icons when isActive is true.
     */
    public static int sk_baseIconColorTapped;
    /**
     * The colour used only by the downloads tab icon when isActive is true.
     */
    public static int sk_baseIconColorActive;
    /**
     * Inner shadow shared by the downloads and fonts icons. It is offset half a unit upward (dy
     * -0.5) with a 0.5 blur, in 24-unit design space before scaling.
     */
    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(Android65UIRefreshDark.sk_iconShadowColor, 0, -0.5f, 0.5f);


    //// Drawing Methods
    public static void drawDownloadsIconTabBarDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isActive) {
        // Draws the downloads tab icon into targetFrame. It fills the tray-and-arrow shape in the
        // base or active colour, then adds the inner shadow.
        Paint paint = CacheForDownloadsIconTabBarDark.getPaint();
        int color = isActive ? sk_baseIconColorActive : sk_baseIconColor;
        
        // This save is balanced by the final restore, so the frame transform does not leak to the
        // caller's canvas.
        canvas.save();
        
        RectF resizedFrame = CacheForDownloadsIconTabBarDark.getResizedFrame();
        Android65UIRefreshDark.resizingBehaviorApply(resizing, CacheForDownloadsIconTabBarDark.getOriginalFrame(), targetFrame, resizedFrame);
        // From here on, drawing uses design units. With a 48-pixel AspectFit frame, for example,
        // one unit becomes two pixels.
        CompositeKeyUpdater.applyFrameScale(resizedFrame, 24, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24));
        

        RectF rectangleRect = CacheForDownloadsIconTabBarDark.getRectangleRect(); rectangleRect.set(0, 0, 24, 24);

        RectF bezier2Rect = CacheForDownloadsIconTabBarDark.getBezier2Rect(); bezier2Rect.set(2, 6, 22, 19);
        // The cached path is cleared first, because it keeps the contours from the previous draw.
        Path bezier2Path = CacheForDownloadsIconTabBarDark.getBezier2Path(); bezier2Path.reset();
        bezier2Path.moveTo(15.46f, 15.62f);
        bezier2Path.cubicTo(15.46f, 15.62f, 15.46f, 16.38f, 15.46f, 16.38f);
        bezier2Path.lineTo(8.54f, 16.38f);
        bezier2Path.lineTo(8.54f, 15.62f);
        PathCommands.closeTrianglePath(bezier2Path, 15.46f, 15.62f, 15.46f, 15.62f);
        // Outer tray outline. The inner rounded rectangle from 3.54 to 20.46 and the gap from 10
        // to 14 at the top leave a frame about 1.5 units thick.
        bezier2Path.moveTo(21.27f, 8.0f);
        bezier2Path.cubicTo(21.65f, 8.0f, 22.0f, 8.35f, 22.0f, 8.77f);
        bezier2Path.lineTo(22.0f, 18.23f);
        bezier2Path.cubicTo(22.0f, 18.65f, 21.65f, 19.0f, 21.23f, 19.0f);
        bezier2Path.lineTo(2.77f, 19.0f);
        bezier2Path.cubicTo(2.35f, 19.0f, 2.0f, 18.65f, 2.0f, 18.23f);
        bezier2Path.lineTo(2.0f, 8.77f);
        bezier2Path.cubicTo(2.0f, 8.35f, 2.35f, 8.0f, 2.77f, 8.0f);
        bezier2Path.lineTo(10.0f, 8.0f);
        bezier2Path.cubicTo(10.0f, 8.49f, 10.0f, 9.03f, 10.0f, 9.54f);
        bezier2Path.lineTo(4.13f, 9.54f);
        bezier2Path.cubicTo(3.96f, 9.54f, 3.87f, 9.54f, 3.78f, 9.57f);
        bezier2Path.cubicTo(3.68f, 9.6f, 3.6f, 9.68f, 3.57f, 9.78f);
        bezier2Path.cubicTo(3.54f, 9.87f, 3.54f, 9.96f, 3.54f, 10.13f);
        bezier2Path.lineTo(3.54f, 16.87f);
        bezier2Path.cubicTo(3.54f, 17.04f, 3.54f, 17.13f, 3.57f, 17.22f);
        bezier2Path.cubicTo(3.6f, 17.32f, 3.68f, 17.4f, 3.78f, 17.43f);
        bezier2Path.cubicTo(3.87f, 17.46f, 3.96f, 17.46f, 4.13f, 17.46f);
        bezier2Path.lineTo(19.87f, 17.46f);
        bezier2Path.cubicTo(20.04f, 17.46f, 20.13f, 17.46f, 20.22f, 17.43f);
        bezier2Path.cubicTo(20.32f, 17.4f, 20.4f, 17.32f, 20.43f, 17.22f);
        bezier2Path.cubicTo(20.46f, 17.13f, 20.46f, 17.04f, 20.46f, 16.87f);
        bezier2Path.lineTo(20.46f, 10.13f);
        bezier2Path.cubicTo(20.46f, 9.96f, 20.46f, 9.87f, 20.43f, 9.78f);
        bezier2Path.cubicTo(20.4f, 9.68f, 20.32f, 9.6f, 20.22f, 9.57f);
        bezier2Path.cubicTo(20.13f, 9.54f, 20.04f, 9.54f, 19.87f, 9.54f);
        bezier2Path.lineTo(14.0f, 9.54f);
        bezier2Path.cubicTo(14.0f, 9.03f, 14.0f, 8.49f, 14.0f, 8.0f);
        PathCommands.closeTrianglePath(bezier2Path, 21.23f, 8.0f, 21.27f, 8.0f);
        // Arrow contour: a 2-unit-wide shaft from y 6 to 11, with a head that narrows to the point
        // at (12, 15).
        bezier2Path.moveTo(8.0f, 11.0f);
        bezier2Path.lineTo(11.0f, 11.0f);
        bezier2Path.cubicTo(11.0f, 8.73f, 11.0f, 6.0f, 11.0f, 6.0f);
        bezier2Path.lineTo(13.0f, 6.0f);
        bezier2Path.cubicTo(13.0f, 6.0f, 13.0f, 8.73f, 13.0f, 11.0f);
        bezier2Path.lineTo(16.0f, 11.0f);
        bezier2Path.cubicTo(15.97f, 11.03f, 12.0f, 15.0f, 12.0f, 15.0f);


        CompositeKeyUpdater.drawPathAt(bezier2Path, 8, 11, paint, 1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier2Path, paint);
        
        // The inner shadow is built in its own layer so that the erase step below affects only the
        // shadow and not the icon fill.
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        paint.reset(); paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        CompositeKeyUpdater.drawInnerShadow(paint, sk_iconInnerShadow.color, canvas, bezier2Path, paint);
        // DST_OUT on the layer paint: what is drawn in the next layer removes shadow wherever it
        // lands. This leaves shadow only along the edges that the offset path no longer covers.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
        CompositeKeyUpdater.applyShadowOffset(canvas, paint, sk_iconInnerShadow.dx, sk_iconInnerShadow.dy, 1);
        // The colour must be opaque, because DST_OUT removes in proportion to source alpha. A
        // lower alpha would leave shadow everywhere.
        paint.setColor(0xffffffff); sk_iconInnerShadow.setBlurOfPaint(paint);
        canvas.drawPath(bezier2Path, paint);
        // The two restores close the DST_OUT layer, then the shadow layer, in reverse order of
        // creation. Their count must match the two saveLayer calls.
        canvas.restore();
        canvas.restore();
        
        // This balances the canvas.save() at the start of the method.
        canvas.restore();
    }
    
    /**
     * Draws the favourite icon shown in split view. It has a small bar on the left and a star
     * inside an open arc to its right, in the tapped or base colour.
     */
    public static void drawFavoriteInSplitIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isActive) {
        Paint paint = CacheForFavoriteInSplitIconDark.getPaint();
        int color = isActive ? sk_baseIconColorTapped : sk_baseIconColor;
        
        canvas.save();
        
        RectF resizedFrame = CacheForFavoriteInSplitIconDark.getResizedFrame();
        Android65UIRefreshDark.resizingBehaviorApply(resizing, CacheForFavoriteInSplitIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        CompositeKeyUpdater.applyFrameScale(resizedFrame, 24, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24));
        

        RectF bezierRect = CacheForFavoriteInSplitIconDark.getBezierRect(); bezierRect.set(3, 2, 6, 22);
        Path bezierPath = CacheForFavoriteInSplitIconDark.getBezierPath();
        // Bar outline from x 3 to 6 and y 2 to 22. The second contour at x 4 to 5, y 10 to 14 is
        // cut out by the even-odd fill below.
        CompositeKeyUpdater.moveLineSegment(bezierPath, 5, 9, 6, 9);
        bezierPath.lineTo(6, 15);
        bezierPath.lineTo(5, 15);
        bezierPath.lineTo(5, 22);
        bezierPath.lineTo(4, 22);
        bezierPath.lineTo(4, 15);
        bezierPath.lineTo(3, 15);
        bezierPath.lineTo(3, 9);
        bezierPath.lineTo(4, 9);
        bezierPath.lineTo(4, 2);
        PathCommands.closeTrianglePath(bezierPath, 5, 2, 5, 9);
        bezierPath.moveTo(4, 10);
        bezierPath.lineTo(4, 14);
        bezierPath.lineTo(5, 14);
        PathCommands.closeTrianglePath(bezierPath, 5, 10, 4, 10);


        // With EVEN_ODD, nested contours alternate between filled and empty. This is what makes
        // the inner slot a hole.
        paint.reset(); paint.setFlags(Paint.ANTI_ALIAS_FLAG); bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezierPath, paint);

        RectF bezier2Rect = CacheForFavoriteInSplitIconDark.getBezier2Rect(); bezier2Rect.set(7, 3, 21, 21);
        Path bezier2Path = CacheForFavoriteInSplitIconDark.getBezier2Path();
        // An arc open on the left side: the outer radius is 9 and the inner radius is 7.5, both
        // around (12, 12), joined at x = 7.
        CompositeKeyUpdater.moveLineSegment(bezier2Path, 7, 19.48f, 7, 17.59f);
        bezier2Path.cubicTo(8.33f, 18.78f, 10.08f, 19.5f, 12, 19.5f);
        bezier2Path.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12);
        bezier2Path.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12, 4.5f);
        bezier2Path.cubicTo(10.08f, 4.5f, 8.33f, 5.22f, 7, 6.41f);
        bezier2Path.lineTo(7, 4.52f);
        bezier2Path.cubicTo(8.43f, 3.56f, 10.15f, 3.0f, 12, 3.0f);
        bezier2Path.cubicTo(16.97f, 3.0f, 21, 7.03f, 21, 12);
        bezier2Path.cubicTo(21, 16.97f, 16.97f, 21, 12, 21);
        bezier2Path.cubicTo(10.15f, 21, 8.43f, 20.44f, 7, 19.48f);
        VectorPaths2.closePathLine(bezier2Path, 7, 11.18f, 7, 10.06f);
        // Five-pointed star centred near (11.8, 12). It lies outside the arc band, so even-odd
        // still fills it.
        bezier2Path.lineTo(10, 9.62f);
        bezier2Path.lineTo(11.78f, 6.0f);
        bezier2Path.lineTo(13.57f, 9.62f);
        bezier2Path.lineTo(17.57f, 10.2f);
        bezier2Path.lineTo(14.67f, 13.02f);
        bezier2Path.lineTo(15.36f, 17.0f);
        bezier2Path.lineTo(11.78f, 15.12f);
        bezier2Path.lineTo(8.21f, 17.0f);
        PathCommands.closeTrianglePath(bezier2Path, 8.89f, 13.02f, 7, 11.18f);


        CompositeKeyUpdater.setPathFill(paint, 1, bezier2Path, Path.FillType.EVEN_ODD, Paint.Style.FILL);
        CompositeKeyUpdater.fillPathShape(paint, color, canvas, bezier2Path, paint);
    }
    
    /**
     * Draws the fonts icon: a letter "A" shape with a notch, with the inner shadow, followed by a
     * small boxed plus sign at the top right.
     */
    public static void drawFontsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isActive) {
        Paint paint = CacheForFontsIconDark.getPaint();
        int color = isActive ? sk_baseIconColorTapped : sk_baseIconColor;
        
        canvas.save();
        
        RectF resizedFrame = CacheForFontsIconDark.getResizedFrame();
        Android65UIRefreshDark.resizingBehaviorApply(resizing, CacheForFontsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        CompositeKeyUpdater.applyFrameScale(resizedFrame, 24, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24));
        

        RectF rectangle590Copy7Rect = CacheForFontsIconDark.getRectangle590Copy7Rect(); rectangle590Copy7Rect.set(2, 3, 17, 21);
        Path rectangle590Copy7Path = CacheForFontsIconDark.getRectangle590Copy7Path();
        // Outline of the letter from x 2 to 17 and y 3 to 21. The triangle at y 6.45 to 14 becomes
        // the counter of the letter through the even-odd fill.
        CompositeKeyUpdater.moveLineSegment(rectangle590Copy7Path, 12.81f, 21, 17, 21);
        rectangle590Copy7Path.lineTo(12, 3);
        rectangle590Copy7Path.lineTo(7, 3);
        rectangle590Copy7Path.lineTo(2, 21);
        rectangle590Copy7Path.lineTo(6, 21);
        rectangle590Copy7Path.lineTo(7, 17);
        PathCommands.closeTrianglePath(rectangle590Copy7Path, 12, 17, 12.81f, 21);
        rectangle590Copy7Path.moveTo(8, 14);
        rectangle590Copy7Path.lineTo(9.5f, 6.45f);
        PathCommands.closeTrianglePath(rectangle590Copy7Path, 11, 14, 8, 14);


        paint.reset(); paint.setFlags(Paint.ANTI_ALIAS_FLAG); rectangle590Copy7Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(rectangle590Copy7Path, paint);
        
        // This is the same inner-shadow layering as the downloads icon. It is drawn before the
        // plus badge, so the badge gets no shadow.
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        paint.reset(); paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        CompositeKeyUpdater.drawInnerShadow(paint, sk_iconInnerShadow.color, canvas, rectangle590Copy7Path, paint);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
        CompositeKeyUpdater.applyShadowOffset(canvas, paint, sk_iconInnerShadow.dx, sk_iconInnerShadow.dy, 1);
        paint.setColor(0xffffffff); sk_iconInnerShadow.setBlurOfPaint(paint);
        canvas.drawPath(rectangle590Copy7Path, paint);
        canvas.restore();
        canvas.restore();
        

        RectF bezier2Rect = CacheForFontsIconDark.getBezier2Rect(); bezier2Rect.set(15, 2, 22, 9);
        Path bezier2Path = CacheForFontsIconDark.getBezier2Path();
        // Plus sign 1 unit thick, centred near (18.5, 5.5), in the first contour.
        CompositeKeyUpdater.moveLineSegment(bezier2Path, 19, 3, 18, 3);
        bezier2Path.cubicTo(18, 3, 18, 3.94f, 18, 5);
        bezier2Path.lineTo(16, 5);
        bezier2Path.lineTo(16, 6);
        bezier2Path.lineTo(18, 6);
        bezier2Path.cubicTo(18, 7.06f, 18, 8, 18, 8);
        bezier2Path.lineTo(19, 8);
        bezier2Path.cubicTo(19, 8, 19, 7.06f, 19, 6);
        bezier2Path.lineTo(21, 6);
        bezier2Path.lineTo(21, 5);
        bezier2Path.lineTo(19, 5);
        bezier2Path.cubicTo(19, 3.94f, 19, 3, 19, 3);
        // A rounded 7 by 7 box from (15, 2) to (22, 9) around the plus sign. The plus sign becomes
        // a cut-out only if the fill rule treats the nested contour as a hole.
        CompositeKeyUpdater.arcToPoint(bezier2Path, 19, 3, 22, 3);
        bezier2Path.lineTo(22, 8);
        bezier2Path.cubicTo(22, 8.55f, 21.55f, 9, 21, 9);
        bezier2Path.lineTo(16, 9);
        bezier2Path.cubicTo(15.45f, 9, 15, 8.55f, 15, 8);
        bezier2Path.lineTo(15, 3);
        bezier2Path.lineTo(15, 2.95f);
        bezier2Path.cubicTo(15.03f, 2.42f, 15.47f, 2, 16, 2);
        bezier2Path.lineTo(21, 2);
        bezier2Path.cubicTo(21.55f, 2, 22, 2.45f, 22, 3);
        bezier2Path.close();

        paint.reset(); paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier2Path, paint);
        
        canvas.restore();
    }

    
    /**
     * Draws the favourites icon: a ring with a star inside, in the tapped or base colour.
     */
    public static void drawFavoritesIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isActive) {
        Paint paint = CacheForFavoritesIconDark.getPaint();
        int color = isActive ? sk_baseIconColorTapped : sk_baseIconColor;
        
        canvas.save();
        
        RectF resizedFrame = CacheForFavoritesIconDark.getResizedFrame();
        Android65UIRefreshDark.resizingBehaviorApply(resizing, CacheForFavoritesIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        CompositeKeyUpdater.applyFrameScale(resizedFrame, 24, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24));
        

        RectF bezierRect = CacheForFavoritesIconDark.getBezierRect(); bezierRect.set(2, 2, 22, 22);
        Path bezierPath = CacheForFavoritesIconDark.getBezierPath(); bezierPath.reset();
        // Outer circle with radius 10 around (12, 12).
        bezierPath.moveTo(12, 22);
        bezierPath.cubicTo(6.48f, 22, 2, 17.52f, 2, 12);
        bezierPath.cubicTo(2, 6.48f, 6.48f, 2, 12, 2);
        bezierPath.cubicTo(17.52f, 2, 22, 6.48f, 22, 12);
        bezierPath.cubicTo(22, 17.52f, 17.52f, 22, 12, 22);
        bezierPath.close();
        // Inner circle with radius 8.5. Under even-odd fill this leaves a ring 1.5 units wide.
        bezierPath.moveTo(12, 20.5f);
        bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12);
        bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12, 3.5f);
        bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12);
        bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12, 20.5f);
        // Star contour. Inside it, a point crosses three boundaries (outer circle, inner circle,
        // star), which is an odd count, so the star is filled.
        VectorPaths2.closePathLine(bezierPath, 12.08f, 15.63f, 8.51f, 17.61f);
        bezierPath.lineTo(9.19f, 13.41f);
        bezierPath.lineTo(6.3f, 10.44f);
        bezierPath.lineTo(10.29f, 9.82f);
        bezierPath.lineTo(12.08f, 6);
        bezierPath.lineTo(13.87f, 9.82f);
        bezierPath.lineTo(17.86f, 10.44f);
        bezierPath.lineTo(14.97f, 13.41f);
        PathCommands.closeTrianglePath(bezierPath, 15.65f, 17.61f, 12.08f, 15.63f);


        paint.reset(); paint.setFlags(Paint.ANTI_ALIAS_FLAG); bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        CompositeKeyUpdater.fillPathShape(paint, color, canvas, bezierPath, paint);
    }

    /**
     * How the 24-unit design box is placed in the target frame: fit keeping the aspect ratio, fill
     * keeping the aspect ratio, stretch to the frame, or centre without scaling.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center,
    }
}
