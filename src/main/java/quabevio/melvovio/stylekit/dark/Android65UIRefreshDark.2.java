package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

/**
 * Static vector drawings of dark-theme icons, each laid out on a 24 by 24 design grid and scaled
 * onto a caller-supplied frame. All shared state is static and reused across calls, so drawing is
 * not safe from more than one thread at a time.
 */
public class Android65UIRefreshDark {
    /**
     * Fill color used when the icon is not tapped. It is read on every draw call, so changing it
     * takes effect on the next draw without any cache reset.
     */
    public static int sk_baseIconColor;
    /**
     * Fill color used when the icon is tapped; the boolean tapped argument of every draw method
     * picks between this and sk_baseIconColor.
     */
    public static int sk_baseIconColorTapped;
    /**
     * How the 24 by 24 design frame is fitted into the target frame; the fitting itself is done by
     * resizingBehaviorApply.
     */
    public enum ResizingBehavior {

        AspectFit,
        AspectFill,
        Stretch,
        Center,
    }

    /**
     * Preallocated objects for drawAccountSettingsIconDark so that each draw allocates nothing.
     * Every call overwrites them, so callers must not hold on to a returned Path or RectF across
     * draws.
     */
    public static class CacheForAccountSettingsIconDark {

        private static Paint paint = new Paint();
        /**
         * The design grid that every coordinate in the draw method refers to; its 24.0f size
         * matches the 24.0f passed to the frame scaling calls.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF bezier6Rect = new RectF();
        private static Path bezier6Path = new Path();


        private CacheForAccountSettingsIconDark() {}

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
        public static RectF getBezier6Rect() {
            return bezier6Rect;
        }
        public static Path getBezier6Path() {
            return bezier6Path;
        }
    }

    /**
     * Draws the account settings icon into targetFrame. The canvas is saved before the transform
     * and restored at the end, so the caller's canvas state is unchanged afterwards.
     */
    public static void drawAccountSettingsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForAccountSettingsIconDark.getPaint();
        //// General Declarations
        Path path;
        // Chosen once, before any path is built, so both shapes of the icon share one color.
        int fillStrokeColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForAccountSettingsIconDark.getResizedFrame();
        // Writes the fitted frame into the cached resizedFrame, which the next line reads for
        // translation and scaling.
        resizingBehaviorApply(resizing, CacheForAccountSettingsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        // Translates to the fitted frame's top-left corner and then scales by the fitted size over
        // 24, so the path coordinates below can stay in 24-unit design space. For example, a
        // 48-pixel fitted frame doubles every coordinate.
        CompositeKeyUpdater.scaleToFrame(resizedFrame, 24.0f, canvas, PathCommands.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24.0f));

        //// Bezier 2 Drawing
        RectF bezier2Rect = CacheForAccountSettingsIconDark.getBezier2Rect();
        // Records the bounds of the shape below (a circle of radius about 3 centred at 12,9).
        // Nothing in this method reads the rect back.
        bezier2Rect.set(9.0f, 6.0f, 14.99f, 12.0f);
        path = CacheForAccountSettingsIconDark.getBezier2Path();
        // The path is cached and reused, so it must be cleared first or the previous draw's
        // contours would accumulate.
        path.reset();
        path.moveTo(12.0f, 6.0f);
        path.cubicTo(10.35f, 6.0f, 9.0f, 7.35f, 9.0f, 9.0f);
        path.cubicTo(9.0f, 10.66f, 10.35f, 12.0f, 12.0f, 12.0f);
        path.cubicTo(13.66f, 12.0f, 14.99f, 10.66f, 14.99f, 9.0f);
        path.cubicTo(14.99f, 7.35f, 13.66f, 6.0f, 12.0f, 6.0f);

        // Closes the contour and resets the shared paint with antialiasing, dropping whatever
        // state the last icon drawn through this paint left behind.
        VectorPaths2.closeAndResetPaint(path, paint, Paint.ANTI_ALIAS_FLAG);
        Paint.Style style = Paint.Style.FILL;
        paint.setStyle(style);
        paint.setColor(fillStrokeColor);
        canvas.drawPath(path, paint);

        //// Bezier 6 Drawing
        RectF bezier6Rect = CacheForAccountSettingsIconDark.getBezier6Rect();
        bezier6Rect.set(2.0f, 2.0f, 22.0f, 22.0f);
        path = CacheForAccountSettingsIconDark.getBezier6Path();
        path.reset();
        // Inner contour: a head-and-shoulders outline inside the ring, traced so that it cuts out
        // of the outer disc.
        path.moveTo(12.0f, 4.0f);
        path.cubicTo(11.2f, 4.0f, 10.42f, 4.12f, 9.69f, 4.34f);
        path.cubicTo(6.4f, 5.33f, 4.0f, 8.39f, 4.0f, 12.0f);
        path.cubicTo(4.0f, 14.03f, 4.76f, 15.88f, 6.0f, 17.29f);
        path.cubicTo(6.0f, 17.12f, 6.0f, 17.0f, 6.0f, 17.0f);
        path.cubicTo(6.0f, 14.33f, 10.0f, 13.0f, 12.0f, 13.0f);
        path.cubicTo(14.0f, 13.0f, 18.0f, 14.33f, 18.0f, 17.0f);
        path.cubicTo(18.0f, 17.0f, 18.0f, 17.12f, 18.0f, 17.29f);
        path.cubicTo(19.25f, 15.88f, 20.0f, 14.03f, 20.0f, 12.0f);
        path.cubicTo(20.0f, 7.58f, 16.42f, 4.0f, 12.0f, 4.0f);
        path.close();
        // Outer contour: the full circle of radius 10 about 12,12. Combined with the inner contour
        // under the default fill type, this leaves a ring with the figure shape showing through.
        path.moveTo(22.0f, 12.0f);
        path.cubicTo(22.0f, 17.52f, 17.52f, 22.0f, 12.0f, 22.0f);
        path.cubicTo(6.48f, 22.0f, 2.0f, 17.52f, 2.0f, 12.0f);
        path.cubicTo(2.0f, 7.66f, 4.77f, 3.96f, 8.63f, 2.58f);
        path.cubicTo(8.88f, 2.49f, 9.12f, 2.42f, 9.37f, 2.35f);
        path.cubicTo(10.21f, 2.12f, 11.09f, 2.0f, 12.0f, 2.0f);
        path.cubicTo(17.52f, 2.0f, 22.0f, 6.48f, 22.0f, 12.0f);
        path.close();



        // The paint is reset again because another draw may share nothing here, but the earlier
        // setup should not be relied on to survive between drawPath calls.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(fillStrokeColor);
        canvas.drawPath(path, paint);

        canvas.restore();
    }


    /**
     * Preallocated objects for drawAddNoteIconDark, reused on every call; the same ownership rules
     * as the other cache classes apply.
     */
    public static class CacheForAddNoteIconDark {

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();


        private CacheForAddNoteIconDark() {}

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
     * Draws the add-note icon into targetFrame. The canvas is restored inside the final helper
     * call rather than by a trailing canvas.restore().
     */
    public static void drawAddNoteIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForAddNoteIconDark.getPaint();
        //// General Declarations
        Path path;
        int fillStrokeColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForAddNoteIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForAddNoteIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        CompositeKeyUpdater.scaleToFrame(resizedFrame, 24.0f, canvas, PathCommands.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24.0f));

        //// Bezier Drawing
        RectF bezierRect = CacheForAddNoteIconDark.getBezierRect();
        // Bounds of the combined path below, which spans x 3 to 21 and y 2 to 22.
        bezierRect.set(3.0f, 2.0f, 21.0f, 22.0f);
        path = CacheForAddNoteIconDark.getBezierPath();
        // Starts a fresh path; the cached path is reset inside this helper before the first move.
        CompositeKeyUpdater.resetMoveToLineTo(path, 19.0f, 12.0f, 19.0f, 8.0f);
        path.lineTo(21.0f, 8.0f);
        path.lineTo(21.0f, 2.0f);
        path.lineTo(15.0f, 2.0f);
        path.lineTo(15.0f, 4.0f);
        path.lineTo(5.0f, 4.0f);
        path.lineTo(5.0f, 20.0f);
        path.lineTo(11.0f, 20.0f);
        path.lineTo(11.0f, 22.0f);
        path.lineTo(21.0f, 22.0f);
        PathCommands.lineToLineToClose(path, 21.0f, 12.0f, 19.0f, 12.0f);
        // The full outer rectangle is added over the first outline. Under EVEN_ODD, overlapping
        // regions cancel, which is what carves the page and corner shapes out of the fill.
        path.moveTo(21.0f, 2.0f);
        path.lineTo(21.0f, 22.0f);
        path.lineTo(3.0f, 22.0f);
        PathCommands.lineToLineToClose(path, 3.0f, 2.0f, 21.0f, 2.0f);
        // Plus-sign contour, 14 to 19 wide and 15 to 20 tall, for the "add" mark.
        path.moveTo(17.0f, 17.0f);
        path.lineTo(17.0f, 15.0f);
        path.lineTo(16.0f, 15.0f);
        path.lineTo(16.0f, 17.0f);
        path.lineTo(14.0f, 17.0f);
        path.lineTo(14.0f, 18.0f);
        path.lineTo(16.0f, 18.0f);
        path.lineTo(16.0f, 20.0f);
        path.lineTo(17.0f, 20.0f);
        path.lineTo(17.0f, 18.0f);
        path.lineTo(19.0f, 18.0f);
        PathCommands.lineToLineToClose(path, 19.0f, 17.0f, 17.0f, 17.0f);
        // Folded corner triangle, drawn as a separate contour so it toggles the fill in its area.
        path.moveTo(21.0f, 8.0f);
        path.lineTo(15.0f, 8.0f);
        PathCommands.lineToLineToClose(path, 15.0f, 2.0f, 21.0f, 8.0f);
        // The 1-unit-tall bars that follow are the text lines on the note; each one is a closed
        // rectangle that punches through under even-odd filling.
        path.moveTo(7.0f, 16.0f);
        path.lineTo(9.0f, 16.0f);
        path.lineTo(9.0f, 17.0f);
        PathCommands.lineToLineToClose(path, 7.0f, 17.0f, 7.0f, 16.0f);
        path.moveTo(7.0f, 7.0f);
        path.lineTo(10.0f, 7.0f);
        path.lineTo(10.0f, 8.0f);
        PathCommands.lineToLineToClose(path, 7.0f, 8.0f, 7.0f, 7.0f);
        path.moveTo(11.0f, 7.0f);
        path.lineTo(13.0f, 7.0f);
        path.lineTo(13.0f, 8.0f);
        PathCommands.lineToLineToClose(path, 11.0f, 8.0f, 11.0f, 7.0f);
        path.moveTo(7.0f, 13.0f);
        path.lineTo(11.0f, 13.0f);
        path.lineTo(11.0f, 14.0f);
        PathCommands.lineToLineToClose(path, 7.0f, 14.0f, 7.0f, 13.0f);
        path.moveTo(14.0f, 10.0f);
        path.lineTo(17.0f, 10.0f);
        path.lineTo(17.0f, 11.0f);
        PathCommands.lineToLineToClose(path, 14.0f, 11.0f, 14.0f, 10.0f);
        path.moveTo(7.0f, 10.0f);
        path.lineTo(13.0f, 10.0f);
        path.lineTo(13.0f, 11.0f);
        PathCommands.lineToLineToClose(path, 7.0f, 11.0f, 7.0f, 10.0f);
        path.moveTo(12.0f, 15.0f);
        path.cubicTo(12.0f, 13.89f, 12.9f, 13.0f, 14.0f, 13.0f);
        path.lineTo(21.0f, 13.0f);
        path.lineTo(21.0f, 22.0f);
        PathCommands.lineToLineToClose(path, 12.0f, 22.0f, 12.0f, 15.0f);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // EVEN_ODD is required here. The overlapping contours rely on parity to produce the holes,
        // and with the default winding fill the icon would fill as a solid block.
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        // Sets the color, draws the path and restores the canvas
        CompositeKeyUpdater.fillPathAndRestore(paint, fillStrokeColor, canvas, path, paint);
    }

    /**
     * Preallocated objects for drawBookRibbonsIconDark, overwritten on every draw.
     */
    public static class CacheForBookRibbonsIconDark {

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();


        private CacheForBookRibbonsIconDark() {}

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
        public static RectF getRectangleRect() {
            return rectangleRect;
        }
        public static Path getRectanglePath() {
            return rectanglePath;
        }
    }

    /**
     * Draws the book-ribbons icon into targetFrame, with a book outline and a bookmark ribbon
     * drawn as two separate fills.
     */
    public static void drawBookRibbonsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForBookRibbonsIconDark.getPaint();
        //// General Declarations
        Path path;
        int fillStrokeColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForBookRibbonsIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForBookRibbonsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        CompositeKeyUpdater.scaleToFrame(resizedFrame, 24.0f, canvas, PathCommands.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24.0f));

        //// Bezier 2 Drawing
        RectF bezier2Rect = CacheForBookRibbonsIconDark.getBezier2Rect();
        bezier2Rect.set(4.0f, 2.0f, 20.0f, 22.0f);
        path = CacheForBookRibbonsIconDark.getBezier2Path();
        CompositeKeyUpdater.resetMoveToLineTo(path, 20.0f, 2.5f, 20.0f, 21.5f);
        path.cubicTo(20.0f, 21.78f, 19.78f, 22.0f, 19.5f, 22.0f);
        path.lineTo(4.5f, 22.0f);
        path.cubicTo(4.22f, 22.0f, 4.0f, 21.78f, 4.0f, 21.5f);
        path.lineTo(4.0f, 2.5f);
        path.cubicTo(4.0f, 2.39f, 4.04f, 2.29f, 4.1f, 2.2f);
        path.cubicTo(4.19f, 2.08f, 4.34f, 2.0f, 4.5f, 2.0f);
        path.lineTo(11.0f, 2.0f);
        // Rises from y 2 to y 4 at x 11, opening the notch that the ribbon drawn next sits in.
        path.cubicTo(11.0f, 2.0f, 11.0f, 2.81f, 11.0f, 4.0f);
        path.lineTo(7.5f, 4.0f);
        path.cubicTo(7.22f, 4.0f, 7.0f, 4.22f, 7.0f, 4.5f);
        path.lineTo(7.0f, 19.5f);
        path.cubicTo(7.0f, 19.78f, 7.22f, 20.0f, 7.5f, 20.0f);
        path.lineTo(17.5f, 20.0f);
        path.cubicTo(17.78f, 20.0f, 18.0f, 19.78f, 18.0f, 19.5f);
        path.lineTo(18.0f, 4.5f);
        path.cubicTo(18.0f, 4.22f, 17.78f, 4.0f, 17.5f, 4.0f);
        path.lineTo(17.0f, 4.0f);
        path.cubicTo(17.0f, 3.62f, 17.0f, 2.0f, 17.0f, 2.0f);
        path.lineTo(19.5f, 2.0f);
        path.cubicTo(19.78f, 2.0f, 20.0f, 2.22f, 20.0f, 2.5f);

        VectorPaths2.closeAndResetPaint(path, paint, Paint.ANTI_ALIAS_FLAG);
        Paint.Style style = Paint.Style.FILL;
        paint.setStyle(style);
        paint.setColor(fillStrokeColor);
        canvas.drawPath(path, paint);

        //// Rectangle Drawing
        RectF rectangleRect = CacheForBookRibbonsIconDark.getRectangleRect();
        rectangleRect.set(12.0f, 2.0f, 16.0f, 12.0f);
        path = CacheForBookRibbonsIconDark.getRectanglePath();
        // The start and first line-to point are both 12,12, a zero-length segment that only sets
        // the starting point for the ribbon's notched bottom edge.
        CompositeKeyUpdater.resetMoveToLineTo(path, 12.0f, 12.0f, 12.0f, 12.0f);
        path.lineTo(12.4f, 11.6f);
        path.lineTo(14.0f, 10.0f);
        path.lineTo(16.0f, 12.0f);
        path.lineTo(16.0f, 2.0f);
        PathCommands.lineToLineToClose(path, 12.0f, 2.0f, 12.0f, 12.0f);

        // Restores antialiasing, style and color on the shared paint before the second fill,
        // reusing the fill style chosen for the first shape.
        VectorPaths2.resetPaint(paint, Paint.ANTI_ALIAS_FLAG, style, fillStrokeColor);
        canvas.drawPath(path, paint);

        canvas.restore();
    }

    /**
     * Preallocated objects for drawBookSearchRangeIconDark, overwritten on every draw.
     */
    public static class CacheForBookSearchRangeIconDark {

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();


        private CacheForBookSearchRangeIconDark() {}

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
        public static RectF getBezier4Rect() {
            return bezier4Rect;
        }
        public static Path getBezier4Path() {
            return bezier4Path;
        }
    }

    /**
     * Draws the book search range icon into targetFrame: a book outline, then a shape of two rings
     * joined by a bar.
     */
    public static void drawBookSearchRangeIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForBookSearchRangeIconDark.getPaint();
        //// General Declarations
        int fillStrokeColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForBookSearchRangeIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForBookSearchRangeIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        CompositeKeyUpdater.scaleToFrame(resizedFrame, 24.0f, canvas, PathCommands.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24.0f));

        //// Bezier 5 Drawing
        RectF bezier5Rect = CacheForBookSearchRangeIconDark.getBezier5Rect();
        bezier5Rect.set(3.5f, 2.0f, 20.5f, 22.0f);
        Path path = CacheForBookSearchRangeIconDark.getBezier5Path();
        CompositeKeyUpdater.resetMoveToLineTo(path, 17.5f, 4.0f, 7.5f, 4.0f);
        // The book's inner edge at x 7.5 is broken between y 9.4 and 14.6 to curve around the left
        // ring drawn later.
        path.cubicTo(7.5f, 4.0f, 7.5f, 6.43f, 7.5f, 9.4f);
        path.cubicTo(6.81f, 9.8f, 6.3f, 10.46f, 6.09f, 11.25f);
        path.cubicTo(6.03f, 11.49f, 6.0f, 11.74f, 6.0f, 12.0f);
        path.cubicTo(6.0f, 13.11f, 6.6f, 14.08f, 7.5f, 14.6f);
        path.cubicTo(7.5f, 15.47f, 7.5f, 16.3f, 7.5f, 17.03f);
        path.cubicTo(7.5f, 18.79f, 7.5f, 20.0f, 7.5f, 20.0f);
        path.lineTo(17.5f, 20.0f);
        path.cubicTo(18.05f, 20.0f, 18.5f, 19.55f, 18.5f, 19.0f);
        path.lineTo(18.5f, 5.0f);
        path.cubicTo(18.5f, 4.45f, 18.05f, 4.0f, 17.5f, 4.0f);
        // Closes the inner contour and starts the outer border at 20.5,4. The two contours
        // together form the book's outline band.
        VectorPaths2.closeMoveToLineTo(path, 20.5f, 4.0f, 20.5f, 20.0f);
        path.cubicTo(20.5f, 21.1f, 19.6f, 22.0f, 18.5f, 22.0f);
        path.lineTo(3.5f, 22.0f);
        path.cubicTo(3.5f, 22.0f, 3.5f, 19.96f, 3.5f, 17.18f);
        path.cubicTo(3.5f, 12.85f, 3.5f, 6.73f, 3.5f, 3.76f);
        path.cubicTo(3.5f, 2.67f, 3.5f, 2.0f, 3.5f, 2.0f);
        path.lineTo(18.5f, 2.0f);
        path.cubicTo(19.6f, 2.0f, 20.5f, 2.9f, 20.5f, 4.0f);

        VectorPaths2.closeAndResetPaint(path, paint, Paint.ANTI_ALIAS_FLAG);
        Paint.Style style = Paint.Style.FILL;
        paint.setStyle(style);
        paint.setColor(fillStrokeColor);
        canvas.drawPath(path, paint);


        //// Bezier 4 Drawing
        RectF bezier4Rect = CacheForBookSearchRangeIconDark.getBezier4Rect();
        bezier4Rect.set(7.0f, 10.0f, 17.5f, 14.0f);
        path = CacheForBookSearchRangeIconDark.getBezier4Path();
        path.reset();
        path.moveTo(17.5f, 12.0f);
        path.cubicTo(17.5f, 13.1f, 16.6f, 14.0f, 15.5f, 14.0f);
        path.cubicTo(14.76f, 14.0f, 14.11f, 13.6f, 13.77f, 13.0f);
        path.cubicTo(13.77f, 13.0f, 12.1f, 13.0f, 10.73f, 13.0f);
        path.cubicTo(10.39f, 13.6f, 9.74f, 14.0f, 9.0f, 14.0f);
        path.cubicTo(7.9f, 14.0f, 7.0f, 13.1f, 7.0f, 12.0f);
        path.cubicTo(7.0f, 11.86f, 7.01f, 11.72f, 7.04f, 11.59f);
        path.cubicTo(7.11f, 11.28f, 7.24f, 10.99f, 7.44f, 10.75f);
        path.cubicTo(7.8f, 10.29f, 8.37f, 10.0f, 9.0f, 10.0f);
        path.cubicTo(9.74f, 10.0f, 10.39f, 10.4f, 10.73f, 11.0f);
        path.lineTo(13.77f, 11.0f);
        path.cubicTo(14.11f, 10.4f, 14.76f, 10.0f, 15.5f, 10.0f);
        path.cubicTo(16.6f, 10.0f, 17.5f, 10.9f, 17.5f, 12.0f);
        path.close();

        // Inner circles of the two rings, radius 1 about 15.5,12 and 9,12. They are punched out of
        // the filled outer shape by the default winding fill, since they are traced in the
        // opposite direction from it.
        path.moveTo(15.5f, 11.0f);
        path.cubicTo(15.01f, 11.0f, 14.6f, 11.35f, 14.52f, 11.82f);
        path.cubicTo(14.51f, 11.88f, 14.5f, 11.94f, 14.5f, 12.0f);
        path.cubicTo(14.5f, 12.55f, 14.95f, 13.0f, 15.5f, 13.0f);
        path.cubicTo(16.05f, 13.0f, 16.5f, 12.55f, 16.5f, 12.0f);
        path.cubicTo(16.5f, 11.45f, 16.05f, 11.0f, 15.5f, 11.0f);
        path.close();

        path.moveTo(9.0f, 11.0f);
        path.cubicTo(8.52f, 11.0f, 8.12f, 11.34f, 8.02f, 11.79f);
        path.cubicTo(8.01f, 11.86f, 8.0f, 11.93f, 8.0f, 12.0f);
        path.cubicTo(8.0f, 12.55f, 8.45f, 13.0f, 9.0f, 13.0f);
        path.cubicTo(9.55f, 13.0f, 10.0f, 12.55f, 10.0f, 12.0f);
        path.cubicTo(10.0f, 11.45f, 9.55f, 11.0f, 9.0f, 11.0f);
        path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(fillStrokeColor);
        canvas.drawPath(path, paint);


        // Balances the canvas.save() above, undoing the translate and scale applied for this icon.
        canvas.restore();
    }

}
