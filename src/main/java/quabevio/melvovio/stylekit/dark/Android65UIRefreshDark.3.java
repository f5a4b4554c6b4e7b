package quabevio.melvovio.stylekit.dark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;

/**
 * Dark-theme icon drawing routines. Each draws into a 24 by 24 design grid that is fitted to the
 * caller's frame; the related-verse button uses its own grid instead.
 */
public class Android65UIRefreshDark {

    /**
     * Base, tapped and active icon colors. The _Alpha_ variants keep the RGB and replace the
     * alpha: 102 is 40% of 255 (102/255 = 0.40), and 115 is about 45%.
     */
    public static int sk_baseIconColor = Color.argb(255, 187, 185, 175);
    public static int sk_baseIconColor_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 102);
    public static int sk_baseIconColorTapped = Color.argb(255, 124, 178, 112);
    public static int sk_baseIconColorTapped_Alpha_45 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 115);
    public static int sk_baseIconColorActive = Color.argb(255, 149, 143, 255);
    public static int sk_baseIconColorActive_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorActive, 102);
    /**
     * Shared inner shadow for the color swatches: offset (0, -0.5) with a 0.5 blur. It reads
     * sk_iconShadowColor during static initialization.
     */
    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(Android65UIRefreshDark.sk_iconShadowColor, 0f, -0.5f, 0.5f);

    /**
     * How the 24-unit design frame is fitted into the caller's target frame.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center,
    };

    /**
     * Transfer modes are created once and reused by every draw call instead of being built per
     * frame.
     */
    public static class GlobalCache {

        static PorterDuffXfermode blendModeSourceIn;
        static PorterDuffXfermode blendModeDestinationOut;

        static
        {
            blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        }

        private GlobalCache() {
        }
    }

    /**
     * Draws the categories icon. When fill is true it uses the tapped palette; otherwise it uses
     * the base palette. The two lower squares always get the translucent variant, and the top
     * square and lines get the opaque one.
     */
    public static void drawCategoriesIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean fill) {

        // The paint and the paths below are cached objects that are reset and rebuilt on every
        // call. They are shared across calls, so they are not meant for concurrent drawing.
        Paint __paint = CacheForCategoriesIconDark.paint();

        int fillColor = fill ? Android65UIRefreshDark.sk_baseIconColorTapped : Android65UIRefreshDark.sk_baseIconColor;
        int strokeColor = fill ? Android65UIRefreshDark.sk_baseIconColorTapped_Alpha_45 : Android65UIRefreshDark.sk_baseIconColor_Alpha_40;

        // Balanced by the final restore, so the frame transform does not leak into the caller's
        // canvas.
        canvas.save();

        RectF __originalFrame = CacheForCategoriesIconDark.originalFrame();
        RectF __resizedFrame = CacheForCategoriesIconDark.resizedFrame();
        // Writes the fitted rectangle into the cached resizedFrame, which the following transform
        // reads.
        resizingBehaviorApply(resizing, __originalFrame, targetFrame, __resizedFrame);

        // Resize to Target Frame
        CompositeKeyUpdater.scaleToFrame(__resizedFrame, 24f, canvas, PathCommands.translateToFrame(canvas, __resizedFrame.left, __resizedFrame.top, __resizedFrame, 24f));

        {   // Two lower squares on the left
            RectF squaresRect = CacheForCategoriesIconDark.squaresRect();
            squaresRect.set(2f, 9f, 8f, 22f);
            Path squaresPath = CacheForCategoriesIconDark.squaresPath();
            CompositeKeyUpdater.startPath(squaresPath, 2f, 9f, 8f, 9f);
            squaresPath.lineTo(8f, 15f);
            PathCommands.lineToAndClose(squaresPath, 2f, 15f, 2f, 9f);
            squaresPath.moveTo(2f, 16f);
            squaresPath.lineTo(8f, 16f);
            squaresPath.lineTo(8f, 22f);
            PathCommands.lineToAndClose(squaresPath, 2f, 22f, 2f, 16f);

            // Reset first, because the cached paint still carries state from the previous draw.
            __paint.reset();
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            __paint.setStyle(Paint.Style.FILL);
            __paint.setColor(strokeColor);
            canvas.drawPath(squaresPath, __paint);
        }

        {   // Top left square
            RectF topSquareRect = CacheForCategoriesIconDark.topSquareRect();
            topSquareRect.set(2f, 2f, 8f, 8f);
            Path topSquarePath = CacheForCategoriesIconDark.topSquarePath();
            topSquarePath.reset();
            topSquarePath.addRect(topSquareRect, Path.Direction.CW);

            __paint.reset();
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            __paint.setStyle(Paint.Style.FILL);
            __paint.setColor(fillColor);
            canvas.drawPath(topSquarePath, __paint);
        }

        {   // Lines on the right
            RectF linesRect = CacheForCategoriesIconDark.linesRect();
            linesRect.set(10f, 2f, 22f, 22f);
            Path linesPath = CacheForCategoriesIconDark.linesPath();
            CompositeKeyUpdater.startPath(linesPath, 10f, 14f, 10f, 16f);
            linesPath.lineTo(22f, 16f);
            PathCommands.lineToAndClose(linesPath, 22f, 14f, 10f, 14f);

            linesPath.moveTo(10f, 8f);
            linesPath.lineTo(10f, 10f);
            linesPath.lineTo(22f, 10f);
            PathCommands.lineToAndClose(linesPath, 22f, 8f, 10f, 8f);

            linesPath.moveTo(10f, 20f);
            linesPath.lineTo(22f, 20f);
            linesPath.lineTo(22f, 22f);
            PathCommands.lineToAndClose(linesPath, 10f, 22f, 10f, 20f);

            linesPath.moveTo(10f, 2f);
            linesPath.lineTo(22f, 2f);
            linesPath.lineTo(22f, 4f);
            PathCommands.lineToAndClose(linesPath, 10f, 4f, 10f, 2f);

            VectorPaths2.resetPaint(__paint, Paint.ANTI_ALIAS_FLAG, Paint.Style.FILL, fillColor);
            canvas.drawPath(linesPath, __paint);
        }

        canvas.restore();
    }

    /**
     * Tab-bar version of the categories icon. Here the roles are swapped compared with
     * drawCategoriesIconDark: the lower squares are translucent and the top square and lines are
     * opaque. fill selects the active palette instead of the tapped one.
     */
    public static void drawCategoriesIconTabBarDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean fill) {

        Paint __paint = CacheForCategoriesIconTabBarDark.paint();

        // Despite their names, fillColor is the 40% alpha variant and strokeColor is the opaque
        // one. Both are used only as fill colors.
        int fillColor = fill ? Android65UIRefreshDark.sk_baseIconColorActive_Alpha_40 : Android65UIRefreshDark.sk_baseIconColor_Alpha_40;
        int strokeColor = fill ? Android65UIRefreshDark.sk_baseIconColorActive : Android65UIRefreshDark.sk_baseIconColor;

        canvas.save();

        RectF __originalFrame = CacheForCategoriesIconTabBarDark.originalFrame();
        RectF __resizedFrame = CacheForCategoriesIconTabBarDark.resizedFrame();
        resizingBehaviorApply(resizing, __originalFrame, targetFrame, __resizedFrame);

        // Resize to Target Frame
        CompositeKeyUpdater.scaleToFrame(__resizedFrame, 24f, canvas, PathCommands.translateToFrame(canvas, __resizedFrame.left, __resizedFrame.top, __resizedFrame, 24f));

        {   // Two lower squares on the left
            RectF squaresRect = CacheForCategoriesIconTabBarDark.squaresRect();
            squaresRect.set(2f, 9f, 8f, 22f);
            Path squaresPath = CacheForCategoriesIconTabBarDark.squaresPath();
            CompositeKeyUpdater.startPath(squaresPath, 2f, 9f, 8f, 9f);
            squaresPath.lineTo(8f, 15f);
            PathCommands.lineToAndClose(squaresPath, 2f, 15f, 2f, 9f);
            squaresPath.moveTo(2f, 16f);
            squaresPath.lineTo(8f, 16f);
            squaresPath.lineTo(8f, 22f);
            PathCommands.lineToAndClose(squaresPath, 2f, 22f, 2f, 16f);

            __paint.reset();
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            __paint.setStyle(Paint.Style.FILL);
            __paint.setColor(fillColor);
            canvas.drawPath(squaresPath, __paint);
        }

        {   // Top left square
            RectF topSquareRect = CacheForCategoriesIconTabBarDark.topSquareRect();
            topSquareRect.set(2f, 2f, 8f, 8f);
            Path topSquarePath = CacheForCategoriesIconTabBarDark.topSquarePath();
            topSquarePath.reset();
            topSquarePath.addRect(topSquareRect, Path.Direction.CW);

            __paint.reset();
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            __paint.setStyle(Paint.Style.FILL);
            __paint.setColor(strokeColor);
            canvas.drawPath(topSquarePath, __paint);
        }

        {   // Lines on the right
            RectF linesRect = CacheForCategoriesIconTabBarDark.linesRect();
            linesRect.set(10f, 2f, 22f, 22f);
            Path linesPath = CacheForCategoriesIconTabBarDark.linesPath();
            CompositeKeyUpdater.startPath(linesPath, 10f, 14f, 10f, 16f);
            linesPath.lineTo(22f, 16f);
            PathCommands.lineToAndClose(linesPath, 22f, 14f, 10f, 14f);

            linesPath.moveTo(10f, 8f);
            linesPath.lineTo(10f, 10f);
            linesPath.lineTo(22f, 10f);
            PathCommands.lineToAndClose(linesPath, 22f, 8f, 10f, 8f);

            linesPath.moveTo(10f, 20f);
            linesPath.lineTo(22f, 20f);
            linesPath.lineTo(22f, 22f);
            PathCommands.lineToAndClose(linesPath, 10f, 22f, 10f, 20f);

            linesPath.moveTo(10f, 2f);
            linesPath.lineTo(22f, 2f);
            linesPath.lineTo(22f, 4f);
            PathCommands.lineToAndClose(linesPath, 10f, 4f, 10f, 2f);

            VectorPaths2.resetPaint(__paint, Paint.ANTI_ALIAS_FLAG, Paint.Style.FILL, strokeColor);
            canvas.drawPath(linesPath, __paint);
        }

        canvas.restore();
    }

    /**
     * Draws four rounded color swatches on the 24-unit grid. Each swatch gets its own fill and
     * then the shared inner shadow.
     */
    public static void drawColorssIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean fill) {

        Paint __paint = CacheForColorssIconDark.paint();

        // Alpha overrides: 38 is about 15%, 77 about 30%, 51 is 20% and 26 about 10%. The tapped
        // variants are used when fill is true.
        int fillColorLight = PaintCodeColor.colorByChangingAlpha(Android65UIRefreshDark.sk_baseIconColorTapped, 38);
        int fillColorMedium = PaintCodeColor.colorByChangingAlpha(Android65UIRefreshDark.sk_baseIconColorTapped, 77);
        int fillColorLight2 = PaintCodeColor.colorByChangingAlpha(Android65UIRefreshDark.sk_baseIconColor, 51);
        int fillColorLight3 = PaintCodeColor.colorByChangingAlpha(Android65UIRefreshDark.sk_baseIconColor, 26);

        // color and color3 test !fill, so each pair still resolves to the tapped variant when fill
        // is true, the same as color2 and color4.
        int color = !fill ? fillColorLight3 : fillColorLight;
        int color2 = fill ? Android65UIRefreshDark.sk_baseIconColorTapped_Alpha_45 : Android65UIRefreshDark.sk_baseIconColor_Alpha_40;
        int color3 = !fill ? fillColorLight2 : fillColorMedium;
        int color4 = fill ? Android65UIRefreshDark.sk_baseIconColorTapped : Android65UIRefreshDark.sk_baseIconColor;

        canvas.save();

        RectF __originalFrame = CacheForColorssIconDark.originalFrame();
        RectF __resizedFrame = CacheForColorssIconDark.resizedFrame();
        resizingBehaviorApply(resizing, __originalFrame, targetFrame, __resizedFrame);

        // Resize to Target Frame
        CompositeKeyUpdater.scaleToFrame(__resizedFrame, 24f, canvas, PathCommands.translateToFrame(canvas, __resizedFrame.left, __resizedFrame.top, __resizedFrame, 24f));

        {   // Top right square
            RectF topRightRect = CacheForColorssIconDark.topRightRect();
            topRightRect.set(13f, 2f, 22f, 11f);
            Path topRightPath = CacheForColorssIconDark.topRightPath();
            topRightPath.reset();
            topRightPath.addRoundRect(topRightRect, 1f, 1f, Path.Direction.CW);

            __paint.reset();
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            __paint.setStyle(Paint.Style.FILL);
            __paint.setColor(color2);
            canvas.drawPath(topRightPath, __paint);

            // Inner shadow sequence. An outer layer is filled with the shadow color in the shape's
            // path. A second layer is composited with DST_OUT, and inside it the same path is
            // drawn offset and blurred. On restore, that offset copy is cut out of the shadow
            // fill, leaving only the edge band. The two restores must stay in this order; if they
            // are swapped or dropped, the canvas save stack is unbalanced.
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            __paint.reset();
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            CompositeKeyUpdater.drawPathWithColor(__paint, Android65UIRefreshDark.sk_iconInnerShadow.color, canvas, topRightPath, __paint);
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            __paint.setXfermode(GlobalCache.blendModeDestinationOut);
            canvas.saveLayer(null, __paint, Canvas.ALL_SAVE_FLAG);
            CompositeKeyUpdater.translateAndResetPaint(canvas, __paint, Android65UIRefreshDark.sk_iconInnerShadow.dx, Android65UIRefreshDark.sk_iconInnerShadow.dy, Paint.ANTI_ALIAS_FLAG);
            // Only the coverage of this drawing matters under DST_OUT, so any opaque color would
            // do.
            __paint.setColor(Color.WHITE);
            Android65UIRefreshDark.sk_iconInnerShadow.setBlurOfPaint(__paint);
            canvas.drawPath(topRightPath, __paint);
            canvas.restore();
            canvas.restore();
        }

        {   // Bottom right square
            // Same fill and inner-shadow sequence as the top-right swatch, using the lightest
            // fill.
            RectF bottomRightRect = CacheForColorssIconDark.bottomRightRect();
            bottomRightRect.set(13f, 13f, 22f, 22f);
            Path bottomRightPath = CacheForColorssIconDark.bottomRightPath();
            bottomRightPath.reset();
            bottomRightPath.addRoundRect(bottomRightRect, 1f, 1f, Path.Direction.CW);
            VectorPaths2.resetPaint(__paint, Paint.ANTI_ALIAS_FLAG, Paint.Style.FILL, color);
            canvas.drawPath(bottomRightPath, __paint);
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            __paint.reset();
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            CompositeKeyUpdater.drawPathWithColor(__paint, Android65UIRefreshDark.sk_iconInnerShadow.color, canvas, bottomRightPath, __paint);
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            __paint.setXfermode(GlobalCache.blendModeDestinationOut);
            canvas.saveLayer(null, __paint, Canvas.ALL_SAVE_FLAG);
            CompositeKeyUpdater.translateAndResetPaint(canvas, __paint, Android65UIRefreshDark.sk_iconInnerShadow.dx, Android65UIRefreshDark.sk_iconInnerShadow.dy, Paint.ANTI_ALIAS_FLAG);
            __paint.setColor(Color.WHITE);
            Android65UIRefreshDark.sk_iconInnerShadow.setBlurOfPaint(__paint);
            canvas.drawPath(bottomRightPath, __paint);
            canvas.restore();
            canvas.restore();
        }

        {   // Top left square
            RectF topLeftRect = CacheForColorssIconDark.topLeftRect();
            topLeftRect.set(2f, 2f, 11f, 11f);
            Path topLeftPath = CacheForColorssIconDark.topLeftPath();
            topLeftPath.reset();
            topLeftPath.addRoundRect(topLeftRect, 1f, 1f, Path.Direction.CW);
            VectorPaths2.resetPaint(__paint, Paint.ANTI_ALIAS_FLAG, Paint.Style.FILL, color4);
            canvas.drawPath(topLeftPath, __paint);
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            __paint.reset();
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            CompositeKeyUpdater.drawPathWithColor(__paint, Android65UIRefreshDark.sk_iconInnerShadow.color, canvas, topLeftPath, __paint);
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            __paint.setXfermode(GlobalCache.blendModeDestinationOut);
            canvas.saveLayer(null, __paint, Canvas.ALL_SAVE_FLAG);
            CompositeKeyUpdater.translateAndResetPaint(canvas, __paint, Android65UIRefreshDark.sk_iconInnerShadow.dx, Android65UIRefreshDark.sk_iconInnerShadow.dy, Paint.ANTI_ALIAS_FLAG);
            __paint.setColor(Color.WHITE);
            Android65UIRefreshDark.sk_iconInnerShadow.setBlurOfPaint(__paint);
            canvas.drawPath(topLeftPath, __paint);
            canvas.restore();
            canvas.restore();
        }

        {   // Bottom left square
            RectF bottomLeftRect = CacheForColorssIconDark.bottomLeftRect();
            bottomLeftRect.set(2f, 13f, 11f, 22f);
            Path bottomLeftPath = CacheForColorssIconDark.bottomLeftPath();
            bottomLeftPath.reset();
            bottomLeftPath.addRoundRect(bottomLeftRect, 1f, 1f, Path.Direction.CW);
            VectorPaths2.resetPaint(__paint, Paint.ANTI_ALIAS_FLAG, Paint.Style.FILL, color3);
            canvas.drawPath(bottomLeftPath, __paint);
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            __paint.reset();
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            CompositeKeyUpdater.drawPathWithColor(__paint, Android65UIRefreshDark.sk_iconInnerShadow.color, canvas, bottomLeftPath, __paint);
            __paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            __paint.setXfermode(GlobalCache.blendModeDestinationOut);
            canvas.saveLayer(null, __paint, Canvas.ALL_SAVE_FLAG);
            CompositeKeyUpdater.translateAndResetPaint(canvas, __paint, Android65UIRefreshDark.sk_iconInnerShadow.dx, Android65UIRefreshDark.sk_iconInnerShadow.dy, Paint.ANTI_ALIAS_FLAG);
            __paint.setColor(Color.WHITE);
            Android65UIRefreshDark.sk_iconInnerShadow.setBlurOfPaint(__paint);
            canvas.drawPath(bottomLeftPath, __paint);
            canvas.restore();
            canvas.restore();
        }

        canvas.restore();
    }

    /**
     * Draws the related-verse button: a rounded 54 by 32 rectangle with an outer glow, a filled
     * body, an inner shadow, and a centered "1:1" label. The label font is loaded from the app's
     * assets on every call.
     */
    public static void drawButtonRelatedVerse(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing) {
        //// Color Declarations
        Paint p = CacheForButtonRelatedVerse.paint();
        // The alpha values computed from these colors below go through colorByChangingAlpha, so
        // the stored colors themselves stay fully opaque.
        int black = Color.argb(255, 0, 0, 0);
        int white = Color.argb(255, 255, 255, 255);
        int selected = Color.argb(255, 115, 141, 84);
        int outerShadowColor = Color.argb(255, 255, 255, 255);

        PaintCodeShadow outer_shadow = CacheForButtonRelatedVerse.outerShadow()
                .get(PaintCodeColor.colorByChangingAlpha(outerShadowColor, (int) (Color.alpha(outerShadowColor) * 0.39F * 255.0F)),
                        1.0F, 2.0F, 4.0F);
        PaintCodeShadow inner_shadow = CacheForButtonRelatedVerse.innerShadow()
                .get(PaintCodeColor.colorByChangingAlpha(black, (int) (Color.alpha(black) * 0.12F * 255.0F)),
                        0.0F, 0.0F, 2.0F);

        // Resize To Target Frame
        {
            // This save is closed by the last restore at the end of the method, not inside this
            // block.
            canvas.save();
            RectF resizedFrame = CacheForButtonRelatedVerse.resizedFrame();
            resizingBehaviorApply(resizing, CacheForButtonRelatedVerse.originalFrame(), targetFrame, resizedFrame);
            CompositeKeyUpdater.scaleToFrame(resizedFrame, 35f, canvas, PathCommands.translateToFrame(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 57f));
        }

        //// Rectangle Drawing
        RectF rectangle = CacheForButtonRelatedVerse.rectangleRect();
        // The rectangle's bounds. The outline itself is built by hand below with 2-unit corner
        // curves.
        rectangle.set(0f, 0f, 54f, 32f);
        Path rectanglePath = CacheForButtonRelatedVerse.rectanglePath();
        rectanglePath.reset();
        {
            // Corner curves use control points about 1.1 units in from each corner, which
            // approximates a quarter circle of radius 2.
            rectanglePath.moveTo(2f, 0f);
            rectanglePath.cubicTo(.9f, 0f, 0, .89f, 0, 2f);
            rectanglePath.lineTo(0, 30f);
            rectanglePath.cubicTo(0, 31.1f, .89f, 32, 2f, 32f);
            rectanglePath.lineTo(52f, 32f);
            rectanglePath.cubicTo(53.1f, 32, 54, 31.11f, 54, 30f);
            rectanglePath.lineTo(54, 2f);
            rectanglePath.cubicTo(54, .9f, 53.11f, 0f, 52f, 0f);
        }
        CompositeKeyUpdater.lineToCloseAndResetPaint(rectanglePath, 2f, 0f, p, Paint.ANTI_ALIAS_FLAG);
        // Even-odd filling matters only if the path gains inner contours. With the single outline
        // drawn here it fills the same as winding.
        rectanglePath.setFillType(Path.FillType.EVEN_ODD);

        // outer shadow
        {
            // Outer shadow: the offset, blurred path is drawn into a layer. That layer is then
            // recolored through SRC_IN, so only the blurred coverage takes the shadow color.
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            canvas.translate(outer_shadow.dx, outer_shadow.dy);
            Paint shadow_paint2 = CacheForButtonRelatedVerse.shadowPaint();
            // A copy of the main paint is used here so that the blur and transfer mode do not
            // affect the body fill drawn next.
            shadow_paint2.set(p);
            outer_shadow.setBlurOfPaint(shadow_paint2);
            canvas.drawPath(rectanglePath, shadow_paint2);

            shadow_paint2.setXfermode(GlobalCache.blendModeSourceIn);
            canvas.saveLayer(null, shadow_paint2, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(outer_shadow.color);
            canvas.restore();
            canvas.restore();
        }
        // The body is drawn after the outer shadow so that it covers the shadow's inner part.
        p.setStyle(Paint.Style.FILL);
        p.setColor(selected);
        canvas.drawPath(rectanglePath, p);

        // innershadow
        {
            // Same cut-out inner shadow sequence as the color swatches, using the button's own
            // shadow.
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            CompositeKeyUpdater.drawPathWithColor(p, inner_shadow.color, canvas, rectanglePath, p);

            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setXfermode(GlobalCache.blendModeDestinationOut);
            canvas.saveLayer(null, p, Canvas.ALL_SAVE_FLAG);
            CompositeKeyUpdater.translateAndResetPaint(canvas, p, inner_shadow.dx, inner_shadow.dy, Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.WHITE);
            inner_shadow.setBlurOfPaint(p);
            canvas.drawPath(rectanglePath, p);
            canvas.restore();
            canvas.restore();
        }

        // Label text
        RectF i = CacheForButtonRelatedVerse.textRect();
        // Label box inside the button. Its width (about 19 units, truncated to an int) becomes the
        // layout width.
        i.set(17f, 6f, 36.63f, 26f);

        TextPaint font = CacheForButtonRelatedVerse.textPaint();
        font.reset();
        font.setFlags(Paint.ANTI_ALIAS_FLAG);
        font.setColor(white);
        font.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));
        font.setTextSize(14);

        Layout text = CacheForButtonRelatedVerse.textLayout()
                .get((int) i.width(), Layout.Alignment.ALIGN_CENTER, "1:1", font);

        canvas.save();

        // Clipping keeps text that is too long or too tall inside the label box.
        canvas.clipRect(i);

        // Center vertically
        float textTop = (i.height() - text.getHeight()) / 2f;
        canvas.translate(i.left, textTop + i.top);
        text.draw(canvas);

        canvas.restore();
        // Closes the frame transform opened in the resize block above.
        canvas.restore();
    }
}
