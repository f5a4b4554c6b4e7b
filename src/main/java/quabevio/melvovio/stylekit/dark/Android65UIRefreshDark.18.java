package quabevio.melvovio.stylekit.dark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import unnamed.DrawingUtils;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

public class Android65UIRefreshDark {
    public static int sk_baseIconColorTapped;
    public static int sk_baseIconColor;
    public static int sk_baseIconColorActive;
    /**
     * Reads sk_iconShadowColor during static init; if that field is declared later with an
     * initializer, this shadow captures its default value instead.
     */
    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(Android65UIRefreshDark.sk_iconShadowColor,
            0.0f, -0.5f, 0.5f);

    /**
     * How the icon's 24x24 design frame maps into a caller's target rectangle.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    //region DRAWING METHODS
    /**
     *
     * Draw Tags Icon (Dark)
     *
     */
    public static void drawTagsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isTapped) {
        //// General Declarations
        Paint paint = CacheForTagsIconDark.getPaint();
        // Colors are read on each call, so changing the static fields affects later draws without
        // clearing caches.
        int baseIconColor = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForTagsIconDark.getResizedFrame();
        // Writes into the cached resizedFrame; the cached originalFrame is 0,0,24,24 and must not
        // be modified.
        resizingBehaviorApply(resizing, CacheForTagsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        // 24 is the design width of the icon; for a 48-wide resized frame the scale is 2.
        float resizedScale = PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24.0f);
        VectorPaths2.scaleCanvas(resizedFrame, 24.0f, canvas, resizedScale);


        //// Bezier Drawing
        RectF paintRect = CacheForTagsIconDark.getBezierRect();
        // Bounds of the drawn shape in design units; kept for symmetry with other drawings and not
        // used by the path calls.
        paintRect.set(3f, 3f, 22f, 22f);
        Path bezierPath = CacheForTagsIconDark.getBezierPath();
        bezierPath.reset();
        bezierPath.moveTo(5.94f, 4.49f);
        bezierPath.cubicTo(5.7f, 4.49f, 5.48f, 4.54f, 5.28f, 4.64f);
        bezierPath.cubicTo(4.77f, 4.88f, 4.42f, 5.41f, 4.42f, 6.01f);
        bezierPath.cubicTo(4.42f, 6.85f, 5.1f, 7.53f, 5.94f, 7.53f);
        bezierPath.cubicTo(6.79f, 7.53f, 7.47f, 6.85f, 7.47f, 6.01f);
        bezierPath.cubicTo(7.47f, 5.17f, 6.79f, 4.49f, 5.94f, 4.49f);
        bezierPath.close();
        // Second subpath is the tag outline; the first small circle, drawn with the same fill,
        // forms the eyelet.
        bezierPath.moveTo(12.24f, 3.86f);
        bezierPath.cubicTo(12.29f, 3.91f, 21.61f, 13.21f, 21.61f, 13.21f);
        bezierPath.cubicTo(22.13f, 13.73f, 22.13f, 14.56f, 21.61f, 15.08f);
        bezierPath.lineTo(15.07f, 21.61f);
        bezierPath.cubicTo(14.55f, 22.13f, 13.71f, 22.13f, 13.2f, 21.61f);
        bezierPath.cubicTo(13.2f, 21.61f, 3.93f, 12.36f, 3.85f, 12.28f);
        bezierPath.cubicTo(3.77f, 12.2f, 3.17f, 11.72f, 3f, 10.87f);
        bezierPath.lineTo(3f, 4.45f);
        bezierPath.cubicTo(3.01f, 3.71f, 3.71f, 3.01f, 4.45f, 3f);
        bezierPath.lineTo(10.82f, 3f);
        bezierPath.cubicTo(11.49f, 3.09f, 12.17f, 3.79f, 12.26f, 3.88f);
        VectorPaths2.lineToCloseAndResetPaint(bezierPath, 12.24f, 3.86f, paint, Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        VectorPaths2.drawPathAndRestore(paint, baseIconColor, canvas, bezierPath, paint);
    }

    /**
     *
     * Draw Eye Icon (Dark)
     *
     */
    public static void drawEyeIconDark(Canvas canvas) {
        //// Group
        {
            //// Oval Drawing
            Path ovalPath = CacheForEyeIconDark.getBezierPath();
            ovalPath.reset();
            ovalPath.moveTo(2.81f, 12.97f);
            ovalPath.cubicTo(3.92f, 11.84f, 7.65f, 8.41f, 11.98f, 8.41f);
            ovalPath.cubicTo(16.31f, 8.41f, 20.04f, 11.84f, 21.16f, 12.97f);
            ovalPath.cubicTo(20.04f, 14.11f, 16.31f, 17.54f, 11.98f, 17.54f);
            ovalPath.cubicTo(7.64f, 17.54f, 3.92f, 14.11f, 2.81f, 12.97f);
            ovalPath.close();
            RectF paintRect = CacheForEyeIconDark.getBezierRect();
            paintRect.set(2.81f, 8.41f, 21.16f, 17.54f);
            Paint paint = CacheForEyeIconDark.getPaint();
            // Reset clears any xfermode or shadow left on the shared paint by another icon.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(1);
            paint.setStrokeMiter(10);
            // Each save here is balanced by drawPathAndRestore.
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            VectorPaths2.drawPathAndRestore(paint, sk_baseIconColor, canvas, ovalPath, paint);


            //// Oval 2 Drawing
            paintRect = CacheForEyeIconDark.getOvalRect();
            paintRect.set(9.2f, 10.2f, 14.8f, 15.7f);
            Path oval2Path = CacheForEyeIconDark.getOvalPath();
            oval2Path.reset();
            // Uses paintRect directly, so the pupil ellipse is 5.6 by 5.5 units, not a true
            // circle.
            oval2Path.addOval(paintRect, Path.Direction.CW);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(1);
            paint.setStrokeMiter(10);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            VectorPaths2.drawPathAndRestore(paint, sk_baseIconColor, canvas, oval2Path, paint);
        }
    }

    /**
     *
     * Draw Update Icon (Tab Bar)
     *
     */
    public static void drawUpdatesIconTabBarDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isActive) {
        //// General Declarations
        Paint paint = CacheForUpdatesIconTabBarDark.getPaint();
        int baseIconColor = isActive ? sk_baseIconColorActive: sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForUpdatesIconTabBarDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForUpdatesIconTabBarDark.getOriginalFrame(), targetFrame, resizedFrame);
        float resizedScale = PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24.0f);
        VectorPaths2.scaleCanvas(resizedFrame, 24.0f, canvas, resizedScale);


        //// Rectangle Drawing
        RectF rectanglePaintRect = CacheForUpdatesIconTabBarDark.getRectangleRect();
        // Full-frame rectangle bounds only; nothing is drawn from it.
        rectanglePaintRect.set(0.0f, 0.0f, 24f, 24f);


        //// Bezier 3 Drawing
        Path bezier3Path = CacheForUpdatesIconTabBarDark.getBezierPath();
        RectF paintRect = CacheForUpdatesIconTabBarDark.getBezierRect();
        paintRect.set(2f, 6f, 22f, 18.0f);
        bezier3Path.reset();
        bezier3Path.moveTo(19.6f, 11.21f);
        bezier3Path.cubicTo(19.6f, 11.29f, 19.6f, 11.38f, 19.58f, 11.45f);
        bezier3Path.cubicTo(21.02f, 11.98f, 22f, 13.17f, 22f, 14.6f);
        bezier3Path.cubicTo(22f, 16.46f, 20.25f, 18f, 18.06f, 18f);
        bezier3Path.lineTo(13f, 18f);
        // Left and right gaps at x 11 and 13 cut the arrow stem out of the cloud bottom.
        bezier3Path.cubicTo(13f, 17.09f, 13f, 16f, 13f, 15f);
        bezier3Path.lineTo(16f, 15f);
        bezier3Path.lineTo(12f, 11f);
        bezier3Path.cubicTo(12f, 11f, 11.39f, 11.61f, 10.64f, 12.36f);
        bezier3Path.cubicTo(9.49f, 13.51f, 8.02f, 14.98f, 8f, 15f);
        bezier3Path.lineTo(11f, 15f);
        bezier3Path.cubicTo(11f, 16f, 11f, 17.09f, 11f, 18f);
        bezier3Path.lineTo(5.96f, 18f);
        bezier3Path.cubicTo(3.78f, 17.98f, 2f, 16.47f, 2f, 14.63f);
        bezier3Path.cubicTo(2f, 13.4f, 2.72f, 12.33f, 3.8f, 11.68f);
        bezier3Path.cubicTo(3.86f, 11.65f, 3.91f, 11.62f, 3.97f, 11.59f);
        bezier3Path.cubicTo(3.89f, 11.35f, 3.85f, 11.13f, 3.85f, 10.87f);
        bezier3Path.cubicTo(3.85f, 9.55f, 5.07f, 8.48f, 6.61f, 8.48f);
        bezier3Path.cubicTo(7.24f, 8.48f, 7.81f, 8.67f, 8.26f, 8.98f);
        bezier3Path.cubicTo(9.23f, 7.22f, 11.26f, 6f, 13.65f, 6f);
        bezier3Path.cubicTo(16.94f, 6f, 19.6f, 8.33f, 19.6f, 11.21f);
        DrawingUtils.closeAndResetPaint(bezier3Path, paint, Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseIconColor);
        canvas.drawPath(bezier3Path, paint);

        //// Bezier 3 Inner Shadow
        canvas.saveLayerAlpha(null, 0xff, 0x1f);
        paint.reset();
        // The two layers save together with the outer canvas.save(): drawing the shadow inside a
        // 0x1f-alpha layer, then a DST_OUT layer, means the white offset shape punches its outline
        // out of the grey fill so only an inner rim remains.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        VectorPaths2.drawPathWithColor(paint, sk_iconInnerShadow.color, canvas, bezier3Path, paint);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        // Paint here carries DST_OUT, so everything drawn into this layer erases the layer beneath
        // it where it is opaque.
        canvas.saveLayer(null, paint, 0x1f);

        PaintCodeShadow innerShadow = sk_iconInnerShadow;
        // Offsetting by the shadow's dx and dy (0 and -0.5) shifts the erasing copy of the path
        // upward, leaving an uncovered strip along one edge that reads as an inner shadow.
        VectorPaths2.translateAndResetPaint(canvas, paint, innerShadow.dx, innerShadow.dy, Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        // Blur softens the erasing shape's edge so the remaining rim fades instead of ending in a
        // hard line.
        sk_iconInnerShadow.setBlurOfPaint(paint);

        canvas.drawPath(bezier3Path, paint);

        //// Cleanup
        canvas.restore();
        canvas.restore();
        canvas.restore();

    }
    //endregion

    //region DRAWING METHODS (Image Providers)
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfAboutBiblePlus(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawAboutBiblePlus(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfAccountSettingsIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawAccountSettingsIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfAddNoteIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawAddNoteIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfBookRibbonsIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawBookRibbonsIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfBookSearchRangeIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawBookSearchRangeIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfCategoriesIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawCategoriesIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfCategoriesIconTabBarDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawCategoriesIconTabBarDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfColorssIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawColorssIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfDailyReadingIconDark(Context context, String dateName, boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawDailyReadingIconDark(canvas, context, dateName, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfDailyReadingPlaceholderImageSmallDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(180, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawDailyReadingPlaceholderImageSmallDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfDisplaySettingsIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawDisplaySettingsIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfDownloadsIconTabBarDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawDownloadsIconTabBarDark(canvas, isTapped);
        return image;
    }

    /**
     * Lazily created once; it is never rebuilt, so later changes to sk_baseIconColor do not show
     * in it.
     */
    private static Bitmap imageOfEyeIconDark = null;
    /**
     * Returns image representation of the original drawing method, created once and cached.
     */
    public static Bitmap imageOfEyeIconDark() {
        if (imageOfEyeIconDark  != null){
            return imageOfEyeIconDark ;
        }

        //// Generate the image
        imageOfEyeIconDark = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageOfEyeIconDark);
        drawEyeIconDark(canvas);
        return imageOfEyeIconDark;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfFavoriteInSplitIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawFavoriteInSplitIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfFavoritesIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawFavoritesIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfFontsIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawFontsIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfHelpIcon(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawHelpIcon(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfHighlightsIconDark(RectF leftHighlightColorRect, RectF rightHighlightColorRect, boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawHighlightsIconDark(canvas, leftHighlightColorRect, rightHighlightColorRect, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfHistoryInSplitIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawHistoryInSplitIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfHorizontalMoreIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawHorizontalMoreIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfHyperlinksIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawHyperlinksIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfLgCalendarDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawLgCalendarDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfLgDailyReadingIconDark(Context context, String dateName, boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawLgDailyReadingIconDark(canvas, context, dateName, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfLibraryIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawLibraryIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfLibraryInSplitIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawLibraryInSplitIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfMenuIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawMenuIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfMoreIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawMoreIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfNotesIcon(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawNotesIcon(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfNotesInSplitIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawNotesInSplitIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfNotificationsIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawNotificationsIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfRecentsIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawRecentsIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfRecommendedIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawRecommendedIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfResourceGuideInSplitIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawResourceGuideInSplitIconDark(canvas, isTapped);
        return image;
    }
    /**
     * Returns image representation of the original drawing method.
     */
    public static Bitmap imageOfRibbonIconDark(boolean isTapped) {
        //// Generate the image
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawRibbonIconDark(canvas, isTapped);
        return image;
    }
    //endregion

    /**
     * Caches to store paints, paths, and frame
     */
    public static class GlobalCache {
        private GlobalCache() {
        }
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    /**
     * Reused Paint, frames and Path so drawing allocates nothing; all state is shared statically
     * and reset before each use.
     */
    public static class CacheForTagsIconDark {
        private CacheForTagsIconDark() {
        }
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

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

    public static class CacheForUpdatesIconTabBarDark {
        private CacheForUpdatesIconTabBarDark() {
        }
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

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

        public static RectF getBezierRect() {
            return bezierRect;
        }

        public static Path getBezierPath() {
            return bezierPath;
        }
    }

    public static class CacheForEyeIconDark {
        private CacheForEyeIconDark() {
        }
        private static Paint paint = new Paint();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();

        public static Paint getPaint() {
            return paint;
        }

        public static RectF getBezierRect() {
            return bezierRect;
        }

        public static Path getBezierPath() {
            return bezierPath;
        }

        public static RectF getOvalRect() {
            return ovalRect;
        }

        public static Path getOvalPath() {
            return ovalPath;
        }
    }
}
