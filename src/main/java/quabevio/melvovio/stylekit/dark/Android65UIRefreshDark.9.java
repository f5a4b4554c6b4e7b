package quabevio.melvovio.stylekit.dark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

public class Android65UIRefreshDark {
public static int sk_baseIconColor2 = Color.argb(138, 0, 0, 0);
public static int sk_baseIconColor;
public static int sk_baseIconColorTapped;

public enum ResizingBehavior {
    AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
    AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
    Stretch, //!< The content is stretched to match the entire target rectangle.
    Center, //!< The content is centered in the target rectangle, but it is NOT resized.
}

/**
 * Draws the help icon as three filled groups in the 24-unit icon space, resized into targetFrame
 * per the resizing mode. When highlighted is true every group uses sk_baseIconColorTapped,
 * otherwise sk_baseIconColor. The Paint, Paths and RectFs come from CacheForHelpIcon and are
 * reused across calls, so this method should not run on two threads at once.
 */
public static void drawHelpIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean highlighted) {
    //// General Declarations
    Paint paint = CacheForHelpIcon.getPaint();

    //// Color Declarations
    PaintCodeColor.colorByChangingAlpha(sk_baseIconColor2, 51);

    //// Resize to Target Frame
    canvas.save();
    RectF resizedFrame = CacheForHelpIcon.getResizedFrame();
    // resizedFrame is a cached RectF that is overwritten here on every call, so its previous
    // contents never affect the result.
    resizingBehaviorApply(resizing, CacheForHelpIcon.getOriginalFrame(), targetFrame, resizedFrame);
    // Both the translation and the scale use 24.0f, so every coordinate below is in a 24-unit icon
    // space mapped onto resizedFrame. For example, a 48-pixel frame doubles each point, putting
    // 12.0 at 24 pixels from the frame's left edge.
    CompositeKeyUpdater.scaleCanvas(resizedFrame, 24.0f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24.0f));


    //// Group 2
    {
        //// Bezier 3 Drawing
        RectF bezier3Rect = CacheForHelpIcon.getBezierRect();
        // Bounds of the four shapes below, from 3.01 to 19.99 horizontally and 4.01 to 20.99
        // vertically. The rectangle is only set and is not read again in this method.
        bezier3Rect.set(3.01f, 4.01f, 19.99f, 20.99f);
        Path bezier3Path = CacheForHelpIcon.getBezierPath();
        CompositeKeyUpdater.moveAlongLine(bezier3Path, 19.99f, 9.5f, 16.7f, 9.5f);
        bezier3Path.cubicTo(16.17f, 8.59f, 15.41f, 7.83f, 14.5f, 7.3f);
        bezier3Path.cubicTo(14.5f, 6.25f, 14.5f, 4.78f, 14.5f, 4.01f);
        bezier3Path.cubicTo(17.06f, 4.92f, 19.08f, 6.94f, 19.99f, 9.5f);
        bezier3Path.close();
        bezier3Path.moveTo(8.5f, 7.3f);
        bezier3Path.cubicTo(7.59f, 7.83f, 6.83f, 8.59f, 6.3f, 9.5f);
        bezier3Path.lineTo(3.01f, 9.5f);
        bezier3Path.cubicTo(3.56f, 7.95f, 4.52f, 6.59f, 5.76f, 5.57f);
        bezier3Path.cubicTo(6.09f, 5.3f, 6.43f, 5.05f, 6.79f, 4.83f);
        bezier3Path.cubicTo(6.96f, 4.72f, 7.14f, 4.62f, 7.32f, 4.53f);
        bezier3Path.cubicTo(7.64f, 4.36f, 7.97f, 4.21f, 8.3f, 4.08f);
        bezier3Path.lineTo(8.5f, 4.01f);
        bezier3Path.cubicTo(8.5f, 4.78f, 8.5f, 6.25f, 8.5f, 7.3f);
        bezier3Path.close();
        bezier3Path.moveTo(8.5f, 17.7f);
        bezier3Path.cubicTo(8.5f, 18.24f, 8.50f, 19.79f, 8.5f, 20.99f);
        bezier3Path.cubicTo(5.94f, 20.08f, 3.92f, 18.06f, 3.01f, 15.5f);
        bezier3Path.lineTo(6.3f, 15.5f);
        bezier3Path.cubicTo(6.83f, 16.41f, 7.59f, 17.17f, 8.5f, 17.7f);
        bezier3Path.close();
        bezier3Path.moveTo(19.99f, 15.5f);
        bezier3Path.cubicTo(19.08f, 18.06f, 17.06f, 20.08f, 14.5f, 20.99f);
        bezier3Path.cubicTo(14.5f, 19.79f, 14.5f, 18.24f, 14.5f, 17.7f);
        bezier3Path.cubicTo(15.41f, 17.17f, 16.17f, 16.41f, 16.7f, 15.5f);
        CompositeKeyUpdater.fillPathWithPaint(bezier3Path, 19.99f, 15.5f, paint, 1);
        // The paint is shared with the later groups, so its style and color are set again here
        // before the first fill instead of relying on earlier state.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(highlighted ? Android65UIRefreshDark.sk_baseIconColorTapped : Android65UIRefreshDark.sk_baseIconColor);
        canvas.drawPath(bezier3Path, paint);

    }

    //// Group

    {
        //// Bezier 2 Drawing
        RectF bezier2Rect = CacheForHelpIcon.getBezier2Rect();
        bezier2Rect.set(2.0f, 3.0f, 21.0f, 22.0f);
        Path bezier2Path = CacheForHelpIcon.getBezier2Path();
        CompositeKeyUpdater.moveAlongLine(bezier2Path, 6.23f, 4.0f, 5.5f, 4.0f);
        bezier2Path.cubicTo(4.12f, 4.0f, 3.0f, 5.12f, 3.0f, 6.5f);
        bezier2Path.cubicTo(3.0f, 6.5f, 3.0f, 6.77f, 3.0f, 7.23f);
        bezier2Path.cubicTo(2.59f, 7.9f, 2.25f, 8.61f, 2.0f, 9.37f);
        bezier2Path.cubicTo(2.0f, 7.72f, 2.00f, 6.5f, 2.0f, 6.5f);
        bezier2Path.cubicTo(2.0f, 4.57f, 3.57f, 3.0f, 5.5f, 3.0f);
        bezier2Path.lineTo(8.37f, 3.0f);
        bezier2Path.cubicTo(7.61f, 3.25f, 6.90f, 3.59f, 6.23f, 4.0f);
        bezier2Path.close();
        bezier2Path.moveTo(21.0f, 6.5f);
        bezier2Path.cubicTo(21.0f, 6.5f, 21.0f, 7.72f, 21.0f, 9.37f);
        bezier2Path.cubicTo(20.75f, 8.61f, 20.41f, 7.9f, 20.0f, 7.23f);
        bezier2Path.cubicTo(20.0f, 6.77f, 20.00f, 6.5f, 20.0f, 6.5f);
        bezier2Path.cubicTo(20.0f, 5.12f, 18.88f, 4.0f, 17.5f, 4.0f);
        bezier2Path.lineTo(16.77f, 4.0f);
        bezier2Path.cubicTo(16.1f, 3.59f, 15.39f, 3.25f, 14.63f, 3.0f);
        bezier2Path.lineTo(17.5f, 3.0f);
        bezier2Path.cubicTo(19.43f, 3.0f, 21.0f, 4.57f, 21.0f, 6.5f);
        bezier2Path.close();
        bezier2Path.moveTo(21.0f, 18.47f);
        bezier2Path.cubicTo(21.0f, 20.43f, 19.43f, 22.0f, 17.5f, 22.0f);
        bezier2Path.lineTo(14.63f, 22.0f);
        bezier2Path.cubicTo(15.39f, 21.75f, 16.1f, 21.41f, 16.77f, 21.0f);
        bezier2Path.lineTo(17.5f, 21.0f);
        bezier2Path.cubicTo(18.88f, 21.0f, 20.0f, 19.88f, 20.0f, 18.5f);
        bezier2Path.cubicTo(20.0f, 18.5f, 20.0f, 18.23f, 20.0f, 17.77f);
        bezier2Path.cubicTo(20.41f, 17.1f, 20.75f, 16.39f, 21.0f, 15.63f);
        bezier2Path.cubicTo(21.0f, 17.29f, 21.00f, 18.5f, 21.0f, 18.5f);
        CompositeKeyUpdater.moveToCorner(bezier2Path, 21.0f, 18.47f, 3.0f, 17.77f);
        bezier2Path.cubicTo(3.0f, 18.23f, 3.0f, 18.5f, 3.0f, 18.5f);
        bezier2Path.cubicTo(3.0f, 19.88f, 4.12f, 21.0f, 5.5f, 21.0f);
        bezier2Path.lineTo(6.23f, 21.0f);
        bezier2Path.cubicTo(6.9f, 21.41f, 7.61f, 21.75f, 8.37f, 22.0f);
        bezier2Path.lineTo(5.5f, 22.0f);
        bezier2Path.cubicTo(3.57f, 22.0f, 2.00f, 20.43f, 2.0f, 18.5f);
        bezier2Path.cubicTo(2.0f, 18.5f, 2.0f, 18.31f, 2.0f, 17.98f);
        bezier2Path.cubicTo(2.0f, 17.47f, 2.00f, 16.63f, 2.0f, 15.63f);
        bezier2Path.cubicTo(2.25f, 16.39f, 2.59f, 17.1f, 3.0f, 17.77f);
        bezier2Path.close();
        // The cached paint still carries the style and color from Group 2, so it is reset first
        // and then antialiasing (flag value 1) is turned back on before the fill.
        paint.reset();
        paint.setFlags(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(highlighted ? Android65UIRefreshDark.sk_baseIconColorTapped : Android65UIRefreshDark.sk_baseIconColor);
        canvas.drawPath(bezier2Path, paint);

    }

    //// Group 3
    {

        //// Bezier 7 Drawing
        RectF bezier7Rect = CacheForHelpIcon.getBezier7Rect();
        bezier7Rect.set(1.5f, 2.5f, 21.5f, 22.5f);
        Path bezier7Path = CacheForHelpIcon.getBezier7Path();
        // Clearing the cached path matters because Path.moveTo and cubicTo append to any contours
        // left over from a previous call, which would otherwise be drawn again.
        bezier7Path.reset();
        // This group draws four ticks, one on each side, each 2 units wide and centered on the
        // point (11.5, 12.5). The top and bottom ticks span x 10.5 to 12.5, and the left and right
        // ticks span y 11.5 to 13.5.
        bezier7Path.moveTo(12.5f, 2.5f);
        bezier7Path.cubicTo(12.5f, 2.5f, 12.50f, 3.04f, 12.5f, 3.56f);
        bezier7Path.cubicTo(12.84f, 3.59f, 13.17f, 3.65f, 13.5f, 3.72f);
        bezier7Path.cubicTo(13.5f, 4.31f, 13.50f, 5.93f, 13.5f, 6.84f);
        bezier7Path.cubicTo(12.87f, 6.62f, 12.20f, 6.5f, 11.5f, 6.5f);
        bezier7Path.cubicTo(10.80f, 6.5f, 10.13f, 6.62f, 9.5f, 6.84f);
        bezier7Path.cubicTo(9.5f, 5.93f, 9.5f, 4.31f, 9.5f, 3.72f);
        bezier7Path.cubicTo(9.83f, 3.65f, 10.16f, 3.59f, 10.5f, 3.55f);
        bezier7Path.cubicTo(10.5f, 3.04f, 10.5f, 2.5f, 10.5f, 2.5f);
        // Each tick is closed back at its own start point, so its final cubic ends where its
        // moveTo began.
        PathCommands.closeTrianglePath(bezier7Path, 12.5f, 2.5f, 12.5f, 2.5f);
        bezier7Path.moveTo(1.5f, 11.5f);
        bezier7Path.cubicTo(1.5f, 11.5f, 2.04f, 11.5f, 2.56f, 11.5f);
        bezier7Path.cubicTo(2.59f, 11.16f, 2.65f, 10.83f, 2.72f, 10.5f);
        bezier7Path.cubicTo(3.31f, 10.5f, 4.93f, 10.5f, 5.84f, 10.5f);
        bezier7Path.cubicTo(5.62f, 11.13f, 5.50f, 11.8f, 5.5f, 12.5f);
        bezier7Path.cubicTo(5.5f, 13.2f, 5.62f, 13.87f, 5.84f, 14.5f);
        bezier7Path.cubicTo(4.93f, 14.5f, 3.31f, 14.5f, 2.72f, 14.5f);
        bezier7Path.cubicTo(2.65f, 14.17f, 2.59f, 13.84f, 2.55f, 13.5f);
        bezier7Path.cubicTo(2.04f, 13.5f, 1.5f, 13.5f, 1.5f, 13.5f);
        PathCommands.closeTrianglePath(bezier7Path, 1.5f, 11.5f, 1.5f, 11.50f);

        bezier7Path.moveTo(21.5f, 13.5f);
        bezier7Path.cubicTo(21.5f, 13.5f, 20.96f, 13.5f, 20.44f, 13.5f);
        bezier7Path.cubicTo(20.41f, 13.84f, 20.35f, 14.17f, 20.28f, 14.5f);
        bezier7Path.cubicTo(19.69f, 14.5f, 18.07f, 14.5f, 17.16f, 14.5f);
        bezier7Path.cubicTo(17.38f, 13.87f, 17.5f, 13.2f, 17.5f, 12.5f);
        bezier7Path.cubicTo(17.5f, 11.8f, 17.38f, 11.13f, 17.16f, 10.5f);
        bezier7Path.cubicTo(18.07f, 10.5f, 19.69f, 10.5f, 20.28f, 10.5f);
        bezier7Path.cubicTo(20.35f, 10.83f, 20.41f, 11.16f, 20.45f, 11.5f);
        bezier7Path.cubicTo(20.96f, 11.5f, 21.5f, 11.5f, 21.5f, 11.5f);
        PathCommands.closeTrianglePath(bezier7Path, 21.5f, 13.5f, 21.5f, 13.50f);

        bezier7Path.moveTo(10.5f, 22.5f);
        bezier7Path.cubicTo(10.5f, 22.5f, 10.5f, 21.96f, 10.5f, 21.44f);
        bezier7Path.cubicTo(10.16f, 21.41f, 9.83f, 21.35f, 9.5f, 21.28f);
        bezier7Path.cubicTo(9.5f, 20.69f, 9.5f, 19.07f, 9.5f, 18.16f);
        bezier7Path.cubicTo(10.13f, 18.38f, 10.80f, 18.5f, 11.5f, 18.5f);
        bezier7Path.cubicTo(12.2f, 18.5f, 12.87f, 18.38f, 13.5f, 18.16f);
        bezier7Path.cubicTo(13.50f, 19.07f, 13.5f, 20.69f, 13.5f, 21.28f);
        bezier7Path.cubicTo(13.17f, 21.35f, 12.84f, 21.41f, 12.5f, 21.45f);
        bezier7Path.cubicTo(12.50f, 21.96f, 12.5f, 22.5f, 12.5f, 22.5f);
        PathCommands.closeTrianglePath(bezier7Path, 10.5f, 22.5f, 10.5f, 22.50f);

        // The paint is reset again with flag 1 and FILL so that the tick color follows the same
        // highlighted rule as the other two groups.
        VectorPaths2.resetPaint(paint, 1, Paint.Style.FILL, highlighted ? Android65UIRefreshDark.sk_baseIconColorTapped : Android65UIRefreshDark.sk_baseIconColor);
        canvas.drawPath(bezier7Path, paint);

    }

    // This restore pairs with the save before the resize, so the translation and scale applied to
    // draw the icon do not leak into later drawing on the same canvas.
    canvas.restore();
}
}
