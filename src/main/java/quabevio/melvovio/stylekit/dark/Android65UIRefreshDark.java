package quabevio.melvovio.stylekit.dark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import quabevio.melvovio.util.splash.PaintCodeGradient;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;
import unnamed.VectorPaths2;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import unnamed.DrawingUtils;
import android.graphics.Paint.Style;
import android.graphics.Path.FillType;

public class Android65UIRefreshDark {

    //MARK: - Enums

    public enum ResizingBehavior {
        /**
         * AspectFit scales by the smaller of the width and height ratios. For example, a 24 by 24
         * design drawn into a 48 by 96 target is scaled by 2, leaving space above and below.
         */
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        /**
         * AspectFill scales by the larger ratio. The same 48 by 96 target gives a scale of 4, so
         * part of the content falls outside the target.
         */
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        /**
         * Center keeps a scale of 1 and only moves the content so its center matches the target's
         * center.
         */
        Center, //!< The content is centered in the target rectangle, but it is NOT resized.
    }

    //Colors
    public static int sk_baseIconColor = Color.argb(0xff, 0xbb, 0xb9, 0xaf);
    /**
     * 102 of 255 is 40% opacity, which matches the suffix. The RGB channels are taken from
     * sk_baseIconColor, so this field must be declared after that color to pick up its value
     * during static initialization.
     */
    public static int sk_baseIconColor_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 102);
    public static int sk_baseIconColorTapped = Color.argb(0xff, 0x7c, 0xb2, 0x70);
    /**
     * 115 of 255 is about 45% opacity. It depends on sk_baseIconColorTapped being declared above
     * it.
     */
    public static int sk_baseIconColorTapped_Alpha_45 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 115);
    public static int sk_baseIconColorActive = Color.argb(0xff, 0x95, 0x8f, 0xff);
    /**
     * 102 of 255 gives 40% opacity of the active color declared just above.
     */
    public static int sk_baseIconColorActive_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorActive, 102);
    public static int sk_iconGradientAlpha_0 = Color.argb(0x00, 0xff, 0xff, 0xff);
    /**
     * 0x12 is 18 of 255, about 7% opacity, which matches the suffix. sk_iconGradientAlpha_0 is the
     * fully transparent counterpart.
     */
    public static int sk_iconGradientAlpha_07 = Color.argb(0x12, 0xff, 0xff, 0xff);
    public static int sk_ribbonIconTappedShadow = Color.argb(0x40, 0xff, 0xff, 0xff);
    public static int sk_ribbonIconTappedTopGradient = Color.argb(0xff, 0xd4, 0x34, 0x34);
    public static int sk_ribbonIconTappedBottomGradient = Color.argb(0xff, 0xbe, 0x17, 0x17);
    /**
     * 0x66 is 102 of 255, so this gray is drawn at 40% opacity.
     */
    public static int sk_categoriesIcon_40 = Color.argb(0x66, 0x75, 0x75, 0x75);
    public static int sk_iconShadowColor = Color.argb(0xff, 0x00, 0x00, 0x00);
    public static int sk_baseIconDarkColor = Color.argb(0xff, 0x4e, 0x4d, 0x40);
    /**
     * 102, 153 and 204 of 255 give 40%, 60% and 80% opacity of sk_baseIconDarkColor. All three
     * variants depend on that color being initialized first.
     */
    public static int sk_baseIconDarkColorOpacity40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconDarkColor, 102);
    public static int sk_baseIconDarkColorOpacity60 = PaintCodeColor.colorByChangingAlpha(sk_baseIconDarkColor, 153);
    public static int sk_baseIconDarkColorOpacity80 = PaintCodeColor.colorByChangingAlpha(sk_baseIconDarkColor, 204);

    //Gradients
    public static int sk_iconGradientColor = Color.argb(0x24, 0xff, 0xff, 0xff);
    /**
     * This is the same white as sk_iconGradientColor, whose alpha is 0x24 (36 of 255, about 14%),
     * but with alpha 0. A gradient between the two fades out without changing hue.
     */
    public static int sk_iconGradientColor2 = Color.argb(0x00, 0xff, 0xff, 0xff);

    //More Colors
    public static int sk_baseIconColor2 = Color.argb(0x8a, 0x00, 0x00, 0x00);
    public static int sk_baseIconColorTapped2 = Color.argb(0xff, 0x77, 0xaa, 0x3c);
    public static int sk_accentColor = Color.argb(0xff, 0x67, 0x62, 0xb4);
    public static int sk_actionButtonColor = Color.argb(0xff, 0x93, 0xb5, 0x6f);

    //Gradients
    public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(
            new int[]{sk_iconGradientColor, sk_iconGradientColor2},
            new float[]{0f, 1f});
    /**
     * No stop positions are passed here, unlike sk_iconGradient, which lists 0 and 1 explicitly
     * for its two colors.
     */
    public static PaintCodeGradient sk_ribbonIconTappedGradient = new PaintCodeGradient(
            new int[]{sk_ribbonIconTappedTopGradient, sk_ribbonIconTappedBottomGradient},
            null);

    //Shadows
    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(sk_iconShadowColor, 0.0f, -0.5f, 0.5f);

    /**
     * These cached bitmaps start out null.
     */
    private static Bitmap imageOfEyeIconDark = null;
    private static Bitmap imageOfSavedPassagesIcon = null;

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawAboutBiblePlus(Canvas canvas, boolean tapped) {
        // 24 by 24 is the design size of this icon and matches the scale factor used in the full
        // drawing method, so drawing at this default size gives a scale of 1.
        drawAboutBiblePlus(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawAccountSettingsIconDark(Canvas canvas, boolean tapped) {
        drawAccountSettingsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawAddNoteIconDark(Canvas canvas, boolean tapped) {
        drawAddNoteIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawBookRibbonsIconDark(Canvas canvas, boolean tapped) {
        drawBookRibbonsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawBookSearchRangeIconDark(Canvas canvas, boolean tapped) {
        drawBookSearchRangeIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the button at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     */
    public static void drawButtonRelatedVerse(Canvas canvas, Context context) {
        // This button is designed at 57 by 35. AspectFit keeps that ratio, so a target of a
        // different shape gets margins on one axis instead of distortion.
        drawButtonRelatedVerse(canvas, context, new RectF(0f, 0f, 57f, 35f), ResizingBehavior.AspectFit);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawCategoriesIconDark(Canvas canvas, boolean tapped) {
        drawCategoriesIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawCategoriesIconTabBarDark(Canvas canvas, boolean tapped) {
        drawCategoriesIconTabBarDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawColorssIconDark(Canvas canvas, boolean tapped) {
        drawColorssIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawDailyReadingIconDark(Canvas canvas, Context context, String label, boolean tapped) {
        drawDailyReadingIconDark(canvas, context, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, label, tapped);
    }

    /**
     * Draws the image at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawDailyReadingPlaceholderImageLargeDark(Canvas canvas, boolean tapped) {
        // The placeholder images have their own design sizes (640 by 312, 393 by 221, 180 by 120
        // and 58 by 58), and each default-size method passes the matching frame.
        drawDailyReadingPlaceholderImageLargeDark(canvas, new RectF(0f, 0f, 640f, 312f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the image at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawDailyReadingPlaceholderImageMedDark(Canvas canvas, boolean tapped) {
        drawDailyReadingPlaceholderImageMedDark(canvas, new RectF(0f, 0f, 393f, 221f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the image at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawDailyReadingPlaceholderImageSmallDark(Canvas canvas, boolean tapped) {
        drawDailyReadingPlaceholderImageSmallDark(canvas, new RectF(0f, 0f, 180f, 120f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the image at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawDailyReadingPlaceholderImageTinyDark(Canvas canvas, boolean tapped) {
        drawDailyReadingPlaceholderImageTinyDark(canvas, new RectF(0f, 0f, 58f, 58f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawDisplaySettingsIconDark(Canvas canvas, boolean tapped) {
        drawDisplaySettingsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawDownloadsIconTabBarDark(Canvas canvas, boolean tapped) {
        drawDownloadsIconTabBarDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawFavoriteInSplitIconDark(Canvas canvas, boolean tapped) {
        drawFavoriteInSplitIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawFavoritesIconDark(Canvas canvas, boolean tapped) {
        drawFavoritesIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawFontsIconDark(Canvas canvas, boolean tapped) {
        drawFontsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawHelpIcon(Canvas canvas, boolean tapped) {
        drawHelpIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawHighlightsIconDark(Canvas canvas, RectF rect1, RectF rect2, boolean tapped) {
        // The two rectangles are passed through unchanged to the full drawing method. Only the
        // frame and resizing behavior are filled in here.
        drawHighlightsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, rect1, rect2, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawHistoryInSplitIconDark(Canvas canvas, boolean tapped) {
        drawHistoryInSplitIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current state)
     */
    public static void drawHorizontalMoreIconDark(Canvas canvas, boolean tapped) {
        drawHorizontalMoreIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawHyperlinksIconDark(Canvas canvas, boolean tapped) {
        drawHyperlinksIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawLgCalendarDark(Canvas canvas, boolean tapped) {
        drawLgCalendarDark(canvas, new RectF(0f, 0f, 70f, 70f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawLgDailyReadingIconDark(Canvas canvas, Context context, String label, boolean tapped) {
        drawLgDailyReadingIconDark(canvas, context, new RectF(0f, 0f, 70f, 70f), ResizingBehavior.AspectFit, label, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawLibraryIconDark(Canvas canvas, boolean tapped) {
        drawLibraryIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawLibraryInSplitIconDark(Canvas canvas, boolean tapped) {
        drawLibraryInSplitIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawMenuIconDark(Canvas canvas, boolean tapped) {
        drawMenuIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawMoreIconDark(Canvas canvas, boolean tapped) {
        drawMoreIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawNotesIcon(Canvas canvas, boolean tapped) {
        drawNotesIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawNotesInSplitIconDark(Canvas canvas, boolean tapped) {
        drawNotesInSplitIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawNotificationsIconDark(Canvas canvas, boolean tapped) {
        drawNotificationsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawRecentsIconDark(Canvas canvas, boolean tapped) {
        drawRecentsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawRecommendedIconDark(Canvas canvas, boolean tapped) {
        drawRecommendedIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawResourceGuideInSplitIconDark(Canvas canvas, boolean tapped) {
        drawResourceGuideInSplitIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawRibbonIconDark(Canvas canvas, boolean tapped) {
        drawRibbonIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawRibbonIconTappedDark(Canvas canvas, boolean tapped) {
        drawRibbonIconTappedDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     */
    public static void drawSavedPassagesIcon(Canvas canvas) {
        drawSavedPassagesIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawSavedSearchRangeIconDark(Canvas canvas, boolean tapped) {
        drawSavedSearchRangeIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawScrollingOptionsIconDark(Canvas canvas, boolean tapped) {
        drawScrollingOptionsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawSearchHistoryIconDark(Canvas canvas, boolean tapped) {
        drawSearchHistoryIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawSearchIconDark(Canvas canvas, boolean tapped) {
        drawSearchIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawSearchIconDark2(Canvas canvas, boolean tapped) {
        drawSearchIconDark2(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawSearchSettingsIconDark(Canvas canvas, boolean tapped) {
        drawSearchSettingsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawSettingsIconDark(Canvas canvas, boolean tapped) {
        drawSettingsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawStorageOptionsIconDark(Canvas canvas, boolean tapped) {
        drawStorageOptionsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawStoreIconDark(Canvas canvas, boolean tapped) {
        drawStoreIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawStoreIconTabBarDark(Canvas canvas, boolean tapped) {
        drawStoreIconTabBarDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawSyncSettingsIconDark(Canvas canvas, boolean tapped) {
        drawSyncSettingsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawTabStoreHomeIconDark2(Canvas canvas, boolean tapped) {
        drawTabStoreHomeIconDark2(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawTagsIconDark(Canvas canvas, boolean tapped) {
        drawTagsIconDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the icon at its default size with Aspect Fit.
     * @param canvas The canvas on which to draw.
     * @param tapped whether to draw in the tapped (current) state
     */
    public static void drawUpdatesIconTabBarDark(Canvas canvas, boolean tapped) {
        drawUpdatesIconTabBarDark(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, tapped);
    }

    public static void drawAboutBiblePlus(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        //// General Declarations
        Paint paint = CacheForAboutBiblePlus.getPaint();
        // The base color is read once into a local, so every step of this drawing uses the same
        // value even if the static field is reassigned while the icon is being drawn.
        int baseIconColor = sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForAboutBiblePlus.getResizedFrame();
        // The resized frame is written into the cached RectF from the previous line rather than
        // returned. The drawing that follows depends on this call having filled it for the current
        // frame and resizing behavior.
        resizingBehaviorApply(resizing, CacheForAboutBiblePlus.getOriginalFrame(), frame, resizedFrame);
        // The scale factor 24 is the icon's design width, so the 24 by 24 design space maps onto
        // resizedFrame. For example, a 48 by 48 frame with AspectFit gives a scale of 2, and every
        // coordinate below is doubled.
        CompositeKeyUpdater.scaleCanvas(resizedFrame, 24.0f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24.0f));

        {
            //// Oval Drawing
            RectF ovalRect = CacheForAboutBiblePlus.getOvalRect();
            // The ring spans 4 to 20 in the 24-unit design space and is centered on 12. With the
            // 2-unit stroke set below, half the stroke falls on each side of the outline, so the
            // visible ring covers 3 to 21 and stays inside the frame.
            ovalRect.set(4.0f, 4.0f, 4.0f + 16.0f, 4.0f + 16.0f);
            Path ovalPath = CacheForAboutBiblePlus.getOvalPath();
            // The cached path may still hold the shape from an earlier draw. Resetting it before
            // addOval keeps the ovals from piling up in the same path.
            ovalPath.reset();
            ovalPath.addOval(ovalRect, Path.Direction.CW);
            // The paint is shared across the steps of this drawing and across calls, so it is
            // reset to clear color, style and stroke settings left over from earlier use.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(2f);
            paint.setStrokeMiter(10f);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            // The oval is stroked rather than filled, so only the ring is drawn and the inner
            // glyphs stay visible on the background.
            CompositeKeyUpdater.drawColoredPath(paint, tapped ? sk_baseIconColorTapped : baseIconColor, canvas, ovalPath, paint);

            //// Text Drawing
            CacheForAboutBiblePlus.getTextRect().set(11.0f, 10.0f, 13.0f, 18.0f);
            Path textPath = CacheForAboutBiblePlus.getTextPath();
            CompositeKeyUpdater.addHorizontalLine(textPath, 11.0f, 18.0f, 13.0f, 18.0f);
            textPath.lineTo(13.0f, 10.0f);
            // The shape goes from the bottom edge at y = 18 up to y = 10 and is closed back along
            // x = 11, which gives the filled bar inside the bounds set above.
            PathCommands.closeTrianglePath(textPath, 11.0f, 10.0f, 11.0f, 18.0f);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // Tapped and normal states differ only in color. The geometry is the same for both.
            paint.setColor(tapped ? sk_baseIconColorTapped : baseIconColor);
            canvas.drawPath(textPath, paint);

            //// Text 2 Drawing
            CacheForAboutBiblePlus.getText2Rect().set(10.5f, 6.0f, 13.5f, 9.0f);
            Path text2Path = CacheForAboutBiblePlus.getText2Path();
            text2Path.reset();
            // The dot is traced as eight cubic segments around its center, starting and ending at
            // the bottom point (12, 9) so that close() joins the outline without a visible seam.
            text2Path.moveTo(12.0f, 9.0f);
            text2Path.cubicTo(12.42f, 9.0f, 12.77f, 8.85f, 13.06f, 8.56f);
            text2Path.cubicTo(13.35f, 8.26f, 13.5f, 7.91f, 13.5f, 7.5f);
            text2Path.cubicTo(13.5f, 7.08f, 13.35f, 6.73f, 13.06f, 6.44f);
            text2Path.cubicTo(12.77f, 6.15f, 12.42f, 6.0f, 12.0f, 6.0f);
            text2Path.cubicTo(11.59f, 6.0f, 11.24f, 6.15f, 10.94f, 6.44f);
            text2Path.cubicTo(10.65f, 6.73f, 10.5f, 7.08f, 10.5f, 7.5f);
            text2Path.cubicTo(10.5f, 7.91f, 10.65f, 8.26f, 10.94f, 8.56f);
            text2Path.cubicTo(11.24f, 8.85f, 11.59f, 9.0f, 12.0f, 9.0f);
            text2Path.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(tapped ? sk_baseIconColorTapped : baseIconColor);
            canvas.drawPath(text2Path, paint);
        }
        canvas.restore();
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
        VectorPaths2.resetPathPaint(path, paint, Paint.ANTI_ALIAS_FLAG);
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

        VectorPaths2.resetPathPaint(path, paint, Paint.ANTI_ALIAS_FLAG);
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
        VectorPaths2.closePathLine(path, 20.5f, 4.0f, 20.5f, 20.0f);
        path.cubicTo(20.5f, 21.1f, 19.6f, 22.0f, 18.5f, 22.0f);
        path.lineTo(3.5f, 22.0f);
        path.cubicTo(3.5f, 22.0f, 3.5f, 19.96f, 3.5f, 17.18f);
        path.cubicTo(3.5f, 12.85f, 3.5f, 6.73f, 3.5f, 3.76f);
        path.cubicTo(3.5f, 2.67f, 3.5f, 2.0f, 3.5f, 2.0f);
        path.lineTo(18.5f, 2.0f);
        path.cubicTo(19.6f, 2.0f, 20.5f, 2.9f, 20.5f, 4.0f);

        VectorPaths2.resetPathPaint(path, paint, Paint.ANTI_ALIAS_FLAG);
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
    };

    /**
     * Transfer modes are created once and reused by every draw call instead of being built per
     * frame.
     */
    public static class GlobalCache {
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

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
		VectorPaths2.resetPathPaint(pageiconoutlinePath, paint, Paint.ANTI_ALIAS_FLAG);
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
		VectorPaths2.resetPathPaint(path, paint, Paint.ANTI_ALIAS_FLAG);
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

    //// Cache

    public static class CacheForDailyReadingPlaceholderImageMedDark {
        /**
         * The width to height ratio is 393 / 221, about 1.78.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 393.0f, 221.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static Paint paint = new Paint();

        /**
         * Only static members are used, so the class is never instantiated.
         */
        private CacheForDailyReadingPlaceholderImageMedDark() {}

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

        public static Paint getPaint() {
            return paint;
        }
    }

    //// Drawing Methods

    public static void drawDailyReadingPlaceholderImageMedDark(Canvas c, RectF targetRect, ResizingBehavior resizing, boolean isPressed) {
        // The Paint, Path and RectF objects are static and shared by every call, so this method is
        // not reentrant: two threads drawing at once would overwrite each other's state.
        final Paint paint = CacheForDailyReadingPlaceholderImageMedDark.getPaint();
        // The tapped and untapped variants differ only in fill color; both colors are static
        // fields that callers must set before drawing, and until then each is 0.
        final int drawColor = isPressed ? sk_baseIconColorTapped : sk_baseIconColor;

        // Setup for scaling all drawing by targetRect
        c.save();
        // Establish the resized frame's position and size
        final RectF resizedFrame = CacheForDailyReadingPlaceholderImageMedDark.getResizedFrame();
        // Maps the 393x221 design frame into targetRect by the chosen ResizingBehavior and writes
        // the result into the shared resizedFrame, so nothing here allocates per draw.
        Android65UIRefreshDark.resizingBehaviorApply(resizing, CacheForDailyReadingPlaceholderImageMedDark.getOriginalFrame(), targetRect, resizedFrame);
        // Scale/Translate Canvas
        CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 221, c, PathCommands.translateCanvasScale(c, resizedFrame.left, resizedFrame.top, resizedFrame, 393));

        // Draw
        final RectF bezier2Rect = CacheForDailyReadingPlaceholderImageMedDark.getBezier2Rect();
        // Bounds of the whole glyph in design units; it spans 70..322 by 2..213, inside the
        // 393x221 frame, leaving margins on every side.
        bezier2Rect.set(70, 2, 322, 213);
        final Path bezier2Path = CacheForDailyReadingPlaceholderImageMedDark.getBezier2Path();
        // The cached path keeps the previous draw's contours, so it must be cleared before any new
        // segment is added or the shapes would stack up.
        bezier2Path.reset();
        // The first contour is the triangular roof under the hanging ring, which spans y 25.86 to
        // 58.81.
        bezier2Path.moveTo(200.07f, 25.86f);
        bezier2Path.cubicTo(198.78f, 26.18f, 197.41f, 26.35f, 196, 26.35f);
        bezier2Path.cubicTo(194.59f, 26.35f, 193.22f, 26.18f, 191.93f, 25.86f);
        bezier2Path.cubicTo(180.8f, 32.85f, 158.58f, 46.8f, 142.04f, 57.19f);
        bezier2Path.cubicTo(141.16f, 57.74f, 140.3f, 58.28f, 139.46f, 58.81f);
        bezier2Path.cubicTo(139.66f, 58.81f, 140.9f, 58.81f, 142.04f, 58.81f);
        bezier2Path.cubicTo(165.23f, 58.81f, 252.54f, 58.81f, 252.54f, 58.81f);
        bezier2Path.cubicTo(235.8f, 48.3f, 211.8f, 33.22f, 200.07f, 25.86f);
        bezier2Path.close();
        // This contour is the inner picture area, with the rays and hills cut out of it.
        bezier2Path.moveTo(154.56f, 83.15f);
        bezier2Path.cubicTo(154.57f, 83.15f, 152.52f, 83.15f, 152.52f, 83.15f);
        bezier2Path.cubicTo(148.57f, 84.02f, 142.98f, 85.24f, 137.52f, 86.43f);
        bezier2Path.cubicTo(137.02f, 85.29f, 136.41f, 84.19f, 135.72f, 83.15f);
        PathCommands.closeTrianglePath(bezier2Path, 154.57f, 83.15f, 154.56f, 83.15f);
        bezier2Path.moveTo(289.23f, 83.15f);
        bezier2Path.cubicTo(290.29f, 83.15f, 290.82f, 83.15f, 291.3f, 83.29f);
        bezier2Path.cubicTo(292.02f, 83.5f, 292.51f, 83.91f, 292.74f, 84.44f);
        bezier2Path.cubicTo(292.92f, 84.92f, 292.92f, 85.36f, 292.92f, 86.26f);
        bezier2Path.lineTo(292.92f, 185.55f);
        bezier2Path.cubicTo(292.92f, 186.45f, 292.92f, 186.89f, 292.76f, 187.29f);
        bezier2Path.cubicTo(292.51f, 187.9f, 292.02f, 188.31f, 291.39f, 188.5f);
        bezier2Path.cubicTo(290.82f, 188.65f, 290.29f, 188.65f, 289.22f, 188.65f);
        bezier2Path.lineTo(102.78f, 188.65f);
        bezier2Path.cubicTo(101.71f, 188.65f, 101.18f, 188.65f, 100.7f, 188.52f);
        bezier2Path.cubicTo(99.98f, 188.31f, 99.49f, 187.9f, 99.26f, 187.37f);
        bezier2Path.cubicTo(99.08f, 186.89f, 99.08f, 186.45f, 99.08f, 185.55f);
        bezier2Path.cubicTo(99.08f, 185.55f, 99.08f, 159.0f, 99.08f, 133.36f);
        bezier2Path.cubicTo(99.08f, 131.4f, 99.08f, 129.45f, 99.08f, 127.51f);
        bezier2Path.cubicTo(99.08f, 123.26f, 99.08f, 119.09f, 99.08f, 115.13f);
        bezier2Path.cubicTo(100.17f, 115.68f, 101.3f, 116.17f, 102.48f, 116.58f);
        bezier2Path.cubicTo(101.39f, 120.08f, 100.22f, 123.84f, 99.08f, 127.51f);
        bezier2Path.cubicTo(99.08f, 129.43f, 99.08f, 131.38f, 99.08f, 133.36f);
        bezier2Path.lineTo(105.95f, 117.56f);
        bezier2Path.cubicTo(107.59f, 117.92f, 109.29f, 118.15f, 111.04f, 118.23f);
        bezier2Path.cubicTo(111.75f, 127.18f, 112.49f, 136.55f, 112.49f, 136.55f);
        bezier2Path.cubicTo(112.49f, 136.55f, 113.23f, 127.18f, 113.94f, 118.23f);
        bezier2Path.cubicTo(115.69f, 118.15f, 117.39f, 117.92f, 119.02f, 117.56f);
        bezier2Path.cubicTo(124.8f, 130.83f, 132.31f, 148.08f, 132.31f, 148.08f);
        bezier2Path.cubicTo(132.31f, 148.08f, 126.76f, 130.27f, 122.5f, 116.58f);
        bezier2Path.cubicTo(124.1f, 116.02f, 125.62f, 115.32f, 127.06f, 114.51f);
        bezier2Path.cubicTo(133.66f, 121.39f, 140.57f, 128.59f, 140.57f, 128.59f);
        bezier2Path.cubicTo(140.57f, 128.59f, 134.86f, 120.63f, 129.41f, 113.02f);
        bezier2Path.cubicTo(130.74f, 112.08f, 131.97f, 111.02f, 133.07f, 109.87f);
        bezier2Path.cubicTo(146.67f, 117.64f, 164.37f, 127.75f, 164.37f, 127.75f);
        bezier2Path.cubicTo(164.37f, 127.75f, 147.89f, 116.19f, 135.21f, 107.3f);
        bezier2Path.cubicTo(136.12f, 106.04f, 136.89f, 104.69f, 137.51f, 103.29f);
        bezier2Path.cubicTo(147.49f, 105.46f, 157.93f, 107.74f, 157.93f, 107.74f);
        bezier2Path.cubicTo(157.93f, 107.74f, 147.95f, 104.23f, 138.42f, 100.88f);
        bezier2Path.cubicTo(138.85f, 99.45f, 139.14f, 97.97f, 139.25f, 96.45f);
        bezier2Path.cubicTo(155.49f, 95.76f, 176.62f, 94.86f, 176.62f, 94.86f);
        bezier2Path.cubicTo(176.62f, 94.86f, 155.49f, 93.96f, 139.25f, 93.26f);
        bezier2Path.cubicTo(139.13f, 91.74f, 138.85f, 90.26f, 138.41f, 88.84f);
        bezier2Path.cubicTo(143.1f, 87.19f, 147.9f, 85.5f, 152.83f, 83.77f);
        bezier2Path.cubicTo(170.46f, 83.69f, 289.23f, 83.15f, 289.23f, 83.15f);
        bezier2Path.close();
        // Mountain shapes inside the picture.
        bezier2Path.moveTo(215.41f, 115.64f);
        bezier2Path.cubicTo(215.38f, 115.62f, 234.77f, 131.85f, 234.77f, 131.85f);
        bezier2Path.lineTo(215.38f, 127.79f);
        bezier2Path.lineTo(196, 139.96f);
        bezier2Path.cubicTo(196, 139.96f, 212.62f, 119.09f, 215.08f, 116);
        CompositeKeyUpdater.cloneCycleCapacity(bezier2Path, 215.41f, 115.64f, 215.38f, 107.5f);
        bezier2Path.cubicTo(215.38f, 107.5f, 213.54f, 109.43f, 210.66f, 112.44f);
        bezier2Path.cubicTo(200.33f, 123.26f, 176.62f, 148.08f, 176.62f, 148.08f);
        bezier2Path.lineTo(157.23f, 131.85f);
        bezier2Path.lineTo(108.77f, 180.54f);
        bezier2Path.lineTo(283.23f, 180.54f);
        bezier2Path.lineTo(273.54f, 148.08f);
        PathCommands.closeTrianglePath(bezier2Path, 244.46f, 131.85f, 215.38f, 107.5f);
        bezier2Path.moveTo(157.24f, 139.97f);
        bezier2Path.cubicTo(157.23f, 139.96f, 176.62f, 156.19f, 176.62f, 156.19f);
        bezier2Path.lineTo(157.23f, 148.08f);
        PathCommands.closeTrianglePath(bezier2Path, 137.85f, 164.31f, 157.24f, 139.97f);
        // The rounded inner frame; because it lies inside the outer board, the fill leaves a
        // border between them.
        bezier2Path.moveTo(295.21f, 75.04f);
        bezier2Path.lineTo(96.79f, 75.04f);
        bezier2Path.cubicTo(94.66f, 75.04f, 93.59f, 75.04f, 92.44f, 75.34f);
        bezier2Path.cubicTo(91.19f, 75.72f, 90.2f, 76.55f, 89.75f, 77.6f);
        bezier2Path.cubicTo(89.38f, 78.56f, 89.38f, 79.46f, 89.38f, 81.24f);
        bezier2Path.lineTo(89.38f, 190.57f);
        bezier2Path.cubicTo(89.38f, 192.35f, 89.38f, 193.25f, 89.75f, 194.21f);
        bezier2Path.cubicTo(90.2f, 195.26f, 91.19f, 196.08f, 92.44f, 196.47f);
        bezier2Path.cubicTo(93.59f, 196.77f, 94.66f, 196.77f, 96.79f, 196.77f);
        bezier2Path.lineTo(295.21f, 196.77f);
        bezier2Path.cubicTo(297.34f, 196.77f, 298.41f, 196.77f, 299.56f, 196.47f);
        bezier2Path.cubicTo(300.81f, 196.08f, 301.8f, 195.26f, 302.25f, 194.21f);
        bezier2Path.cubicTo(302.62f, 193.25f, 302.62f, 192.35f, 302.62f, 190.57f);
        bezier2Path.lineTo(302.62f, 81.24f);
        bezier2Path.cubicTo(302.62f, 79.46f, 302.62f, 78.56f, 302.25f, 77.6f);
        bezier2Path.cubicTo(301.8f, 76.55f, 300.81f, 75.72f, 299.56f, 75.34f);
        bezier2Path.cubicTo(298.41f, 75.04f, 297.34f, 75.04f, 295.21f, 75.04f);
        bezier2Path.close();
        // The outer board outline, running from the ring at the top (center 196,14.17) around the
        // rounded rectangle from 70,58.81 to 322,213.
        bezier2Path.moveTo(210.54f, 14.17f);
        bezier2Path.cubicTo(210.54f, 16.62f, 209.67f, 18.9f, 208.19f, 20.81f);
        bezier2Path.cubicTo(223.63f, 30.51f, 254.33f, 49.79f, 268.69f, 58.81f);
        bezier2Path.lineTo(312.28f, 58.81f);
        bezier2Path.cubicTo(317.63f, 58.81f, 322, 62.45f, 322, 66.95f);
        bezier2Path.lineTo(322, 204.86f);
        bezier2Path.cubicTo(322, 209.34f, 317.65f, 213, 312.28f, 213);
        bezier2Path.lineTo(79.72f, 213);
        bezier2Path.cubicTo(74.37f, 213, 70, 209.35f, 70, 204.86f);
        bezier2Path.lineTo(70, 66.95f);
        bezier2Path.cubicTo(70, 62.47f, 74.35f, 58.81f, 79.72f, 58.81f);
        bezier2Path.lineTo(123.31f, 58.81f);
        bezier2Path.cubicTo(126.5f, 56.8f, 130.5f, 54.29f, 134.96f, 51.49f);
        bezier2Path.cubicTo(150.57f, 41.69f, 171.8f, 28.35f, 183.82f, 20.81f);
        bezier2Path.cubicTo(183.28f, 20.12f, 182.82f, 19.38f, 182.46f, 18.6f);
        bezier2Path.cubicTo(181.81f, 17.23f, 181.46f, 15.74f, 181.46f, 14.17f);
        bezier2Path.cubicTo(181.46f, 7.45f, 187.97f, 2, 196, 2);
        bezier2Path.cubicTo(204.03f, 2, 210.54f, 7.45f, 210.54f, 14.17f);
        // Puts the paint back into a known state, since the shared instance may still hold
        // settings from an earlier draw.
        VectorPaths2.resetPathPaint(bezier2Path, paint, 1);
        // FILL is set explicitly because the artwork is a solid glyph with cut-outs; a stroke
        // style would show only outlines.
        paint.setStyle(Paint.Style.FILL);
        // Fills the path in drawColor and finishes the drawing
        CompositeKeyUpdater.drawPathWithColor(paint, drawColor, c, bezier2Path, paint);
    }

    /**
     * Shared static scratch objects, reused on every draw so no Paint, Path or RectF is allocated
     * per frame. They are not guarded, so two threads drawing at once would overwrite each other's
     * path and frame.
     */
    public static class CacheForDailyReadingPlaceholderImageSmallDark {

        private static Paint paint = new Paint();
        /**
         * The width to height ratio is 180 / 120, exactly 1.5.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 180.0f, 120.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        public static Path getBezierPath() {
            return bezierPath;
        }

        public static RectF getBezierRect() {
            return bezierRect;
        }

        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        public static Paint getPaint() {
            return paint;
        }

        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private CacheForDailyReadingPlaceholderImageSmallDark(){};
    }
    /**
     * Draws the small daily-reading placeholder into targetFrame. A true baseColor picks the
     * tapped color, and false picks the normal one. The canvas is saved here but not restored in
     * this method, so the matching restore must happen elsewhere.
     */
    public static void drawDailyReadingPlaceholderImageSmallDark(Canvas graphicContext, RectF targetFrame, Android65UIRefreshDark.ResizingBehavior resizing, boolean baseColor) {
        //// Cache
        Paint paint = Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getPaint();
        //// Colors
        int mainColor = baseColor ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        graphicContext.save();
        // Reused output rectangle. Its contents are overwritten by the resize step on each call.
        RectF resizedFrame = Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getResizedFrame();
        // Fits the original 180x120 frame into targetFrame with the chosen behavior and writes the
        // result into resizedFrame.
        Android65UIRefreshDark.resizingBehaviorApply(resizing, Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getOriginalFrame(), targetFrame, resizedFrame);
        // Maps design units onto the resized frame. For example, a 90x60 resized frame scales x by
        // 90/180 = 0.5 and y by 60/120 = 0.5, so every path coordinate below can stay in the
        // 180x120 space.
        CompositeKeyUpdater.applyFrameTransform(resizedFrame, 120.0f, graphicContext, PathCommands.translateCanvasScale(graphicContext, resizedFrame.left, resizedFrame.top, resizedFrame, 180.0f));

        //// picture
        {
            //// bezier Drawing
            Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getBezierRect().set(22, 2, 22 + 136, 2 + 116);
            // The cached path is rebuilt from scratch on every draw. The reset is required, or
            // each call would append another copy of the shape.
            Path bezierPath = Android65UIRefreshDark.CacheForDailyReadingPlaceholderImageSmallDark.getBezierPath();
            bezierPath.reset();
            // First subpath: the small triangle under the hanger point, spanning y 15.12 to 33.23.
            bezierPath.moveTo(92.2f, 15.12f);
            bezierPath.cubicTo(91.5f, 15.29f, 90.76f, 15.38f, 90.0f, 15.38f);
            bezierPath.cubicTo(89.24f, 15.38f, 88.5f, 15.29f, 87.8f, 15.12f);
            bezierPath.cubicTo(81.79f, 18.96f, 69.81f, 26.63f, 60.88f, 32.34f);
            bezierPath.cubicTo(60.41f, 32.64f, 59.94f, 32.94f, 59.49f, 33.23f);
            bezierPath.cubicTo(59.59f, 33.23f, 60.26f, 33.23f, 60.88f, 33.23f);
            bezierPath.cubicTo(73.39f, 33.23f, 120.51f, 33.23f, 120.51f, 33.23f);
            bezierPath.cubicTo(111.48f, 27.45f, 98.53f, 19.17f, 92.2f, 15.12f);
            bezierPath.close();
            // Zero-length start segment at 67.64,46.62, so the following curves continue from that
            // exact point.
            bezierPath.moveTo(67.64f, 46.62f);
            bezierPath.cubicTo(67.64f, 46.62f, 66.54f, 46.62f, 66.54f, 46.62f);
            bezierPath.cubicTo(64.4f, 47.09f, 61.38f, 47.76f, 58.44f, 48.42f);
            bezierPath.cubicTo(58.17f, 47.79f, 57.84f, 47.19f, 57.47f, 46.62f);
            PathCommands.closeTrianglePath(bezierPath, 67.64f, 46.62f, 67.64f, 46.62f);
            // Inner picture area. Together with the outer frame subpaths, fill rules decide which
            // regions show as holes.
            bezierPath.moveTo(140.31f, 46.62f);
            bezierPath.cubicTo(140.88f, 46.62f, 141.17f, 46.62f, 141.43f, 46.69f);
            bezierPath.cubicTo(141.82f, 46.8f, 142.09f, 47.03f, 142.21f, 47.32f);
            bezierPath.cubicTo(142.31f, 47.58f, 142.31f, 47.83f, 142.31f, 48.32f);
            bezierPath.lineTo(142.31f, 102.91f);
            bezierPath.cubicTo(142.31f, 103.4f, 142.31f, 103.65f, 142.22f, 103.87f);
            bezierPath.cubicTo(142.09f, 104.2f, 141.82f, 104.43f, 141.48f, 104.53f);
            bezierPath.cubicTo(141.17f, 104.62f, 140.88f, 104.62f, 140.31f, 104.62f);
            bezierPath.lineTo(39.69f, 104.62f);
            bezierPath.cubicTo(39.12f, 104.62f, 38.83f, 104.62f, 38.57f, 104.54f);
            bezierPath.cubicTo(38.18f, 104.43f, 37.91f, 104.2f, 37.79f, 103.91f);
            bezierPath.cubicTo(37.69f, 103.65f, 37.69f, 103.4f, 37.69f, 102.91f);
            bezierPath.cubicTo(37.69f, 102.91f, 37.69f, 88.32f, 37.69f, 74.22f);
            bezierPath.cubicTo(37.69f, 73.14f, 37.69f, 72.07f, 37.69f, 71.0f);
            bezierPath.cubicTo(37.69f, 68.66f, 37.69f, 66.37f, 37.69f, 64.2f);
            bezierPath.cubicTo(38.28f, 64.5f, 38.89f, 64.77f, 39.53f, 64.99f);
            bezierPath.cubicTo(38.94f, 66.92f, 38.31f, 68.99f, 37.69f, 71.0f);
            bezierPath.cubicTo(37.69f, 72.06f, 37.69f, 73.13f, 37.69f, 74.22f);
            bezierPath.lineTo(41.4f, 65.53f);
            bezierPath.cubicTo(42.29f, 65.73f, 43.21f, 65.85f, 44.15f, 65.9f);
            bezierPath.cubicTo(44.53f, 70.82f, 44.93f, 75.97f, 44.93f, 75.97f);
            bezierPath.cubicTo(44.93f, 75.97f, 45.33f, 70.82f, 45.71f, 65.9f);
            bezierPath.cubicTo(46.66f, 65.85f, 47.57f, 65.73f, 48.46f, 65.53f);
            bezierPath.cubicTo(51.57f, 72.82f, 55.63f, 82.31f, 55.63f, 82.31f);
            bezierPath.cubicTo(55.63f, 82.31f, 52.63f, 72.52f, 50.33f, 64.99f);
            bezierPath.cubicTo(51.2f, 64.68f, 52.02f, 64.3f, 52.79f, 63.85f);
            bezierPath.cubicTo(56.36f, 67.64f, 60.09f, 71.59f, 60.09f, 71.59f);
            bezierPath.cubicTo(60.09f, 71.59f, 57.01f, 67.22f, 54.06f, 63.04f);
            bezierPath.cubicTo(54.78f, 62.52f, 55.44f, 61.94f, 56.04f, 61.3f);
            bezierPath.cubicTo(63.38f, 65.58f, 72.93f, 71.13f, 72.93f, 71.13f);
            bezierPath.cubicTo(72.93f, 71.13f, 64.03f, 64.78f, 57.19f, 59.89f);
            bezierPath.cubicTo(57.68f, 59.19f, 58.1f, 58.46f, 58.44f, 57.68f);
            bezierPath.cubicTo(63.82f, 58.88f, 69.45f, 60.13f, 69.45f, 60.13f);
            bezierPath.cubicTo(69.45f, 60.13f, 64.07f, 58.2f, 58.92f, 56.36f);
            bezierPath.cubicTo(59.16f, 55.57f, 59.31f, 54.76f, 59.37f, 53.93f);
            bezierPath.cubicTo(68.14f, 53.54f, 79.54f, 53.05f, 79.54f, 53.05f);
            bezierPath.cubicTo(79.54f, 53.05f, 68.14f, 52.55f, 59.37f, 52.17f);
            bezierPath.cubicTo(59.31f, 51.34f, 59.16f, 50.52f, 58.92f, 49.74f);
            bezierPath.cubicTo(61.45f, 48.83f, 64.04f, 47.91f, 66.7f, 46.95f);
            bezierPath.cubicTo(76.22f, 46.91f, 140.31f, 46.62f, 140.31f, 46.62f);
            bezierPath.close();
            // Mountain and landscape shapes inside the picture area, all with y between 60 and
            // 100.15.
            bezierPath.moveTo(100.48f, 64.47f);
            bezierPath.cubicTo(100.46f, 64.46f, 110.92f, 73.38f, 110.92f, 73.38f);
            bezierPath.lineTo(100.46f, 71.15f);
            bezierPath.lineTo(90.0f, 77.85f);
            bezierPath.cubicTo(90.0f, 77.85f, 98.97f, 66.37f, 100.3f, 64.67f);
            CompositeKeyUpdater.appendTriangleSegment(bezierPath, 100.48f, 64.47f, 100.46f, 60.0f);
            bezierPath.cubicTo(100.46f, 60.0f, 99.47f, 61.06f, 97.91f, 62.72f);
            bezierPath.cubicTo(92.34f, 68.66f, 79.54f, 82.31f, 79.54f, 82.31f);
            bezierPath.lineTo(69.08f, 73.38f);
            bezierPath.lineTo(42.92f, 100.15f);
            bezierPath.lineTo(137.08f, 100.15f);
            bezierPath.lineTo(131.85f, 82.31f);
            PathCommands.closeTrianglePath(bezierPath, 116.15f, 73.38f, 100.46f, 60.0f);
            bezierPath.moveTo(69.08f, 77.85f);
            bezierPath.cubicTo(69.08f, 77.85f, 79.54f, 86.77f, 79.54f, 86.77f);
            bezierPath.lineTo(69.08f, 82.31f);
            PathCommands.closeTrianglePath(bezierPath, 58.62f, 91.23f, 69.08f, 77.85f);
            // Rounded inner border from 32.46,42.15 to 147.54,109.08.
            bezierPath.moveTo(143.54f, 42.15f);
            bezierPath.lineTo(36.46f, 42.15f);
            bezierPath.cubicTo(35.31f, 42.15f, 34.73f, 42.15f, 34.11f, 42.32f);
            bezierPath.cubicTo(33.44f, 42.53f, 32.9f, 42.99f, 32.66f, 43.56f);
            bezierPath.cubicTo(32.46f, 44.09f, 32.46f, 44.58f, 32.46f, 45.56f);
            bezierPath.lineTo(32.46f, 105.67f);
            bezierPath.cubicTo(32.46f, 106.65f, 32.46f, 107.14f, 32.66f, 107.67f);
            bezierPath.cubicTo(32.9f, 108.25f, 33.44f, 108.7f, 34.11f, 108.91f);
            bezierPath.cubicTo(34.73f, 109.08f, 35.31f, 109.08f, 36.46f, 109.08f);
            bezierPath.lineTo(143.54f, 109.08f);
            bezierPath.cubicTo(144.69f, 109.08f, 145.27f, 109.08f, 145.89f, 108.91f);
            bezierPath.cubicTo(146.56f, 108.7f, 147.1f, 108.25f, 147.34f, 107.67f);
            bezierPath.cubicTo(147.54f, 107.14f, 147.54f, 106.65f, 147.54f, 105.67f);
            bezierPath.lineTo(147.54f, 45.56f);
            bezierPath.cubicTo(147.54f, 44.58f, 147.54f, 44.09f, 147.34f, 43.56f);
            bezierPath.cubicTo(147.1f, 42.99f, 146.56f, 42.53f, 145.89f, 42.32f);
            bezierPath.cubicTo(145.27f, 42.15f, 144.69f, 42.15f, 143.54f, 42.15f);
            bezierPath.close();
            // Outer outline: the ring at the top (center 90, top y 2), the hanging strings, and
            // the rounded outer frame spanning x 22 to 158 and y 33.23 to 118. This matches the
            // bezierRect bounds 22,2,136x116 set above.
            bezierPath.moveTo(97.85f, 8.69f);
            bezierPath.cubicTo(97.85f, 10.04f, 97.38f, 11.29f, 96.58f, 12.34f);
            bezierPath.cubicTo(104.91f, 17.67f, 121.48f, 28.27f, 129.23f, 33.23f);
            bezierPath.lineTo(152.75f, 33.23f);
            bezierPath.cubicTo(155.64f, 33.23f, 158.0f, 35.23f, 158.0f, 37.71f);
            bezierPath.lineTo(158.0f, 113.52f);
            bezierPath.cubicTo(158.0f, 115.99f, 155.65f, 118.0f, 152.75f, 118.0f);
            bezierPath.lineTo(27.25f, 118.0f);
            bezierPath.cubicTo(24.36f, 118.0f, 22.0f, 116.0f, 22.0f, 113.52f);
            bezierPath.lineTo(22.0f, 37.71f);
            bezierPath.cubicTo(22.0f, 35.24f, 24.35f, 33.23f, 27.25f, 33.23f);
            bezierPath.lineTo(50.77f, 33.23f);
            bezierPath.cubicTo(52.49f, 32.13f, 54.65f, 30.75f, 57.06f, 29.21f);
            bezierPath.cubicTo(65.48f, 23.82f, 76.94f, 16.49f, 83.42f, 12.34f);
            bezierPath.cubicTo(83.13f, 11.96f, 82.89f, 11.56f, 82.69f, 11.13f);
            bezierPath.cubicTo(82.34f, 10.37f, 82.15f, 9.55f, 82.15f, 8.69f);
            bezierPath.cubicTo(82.15f, 5.0f, 85.67f, 2.0f, 90.0f, 2.0f);
            bezierPath.cubicTo(94.33f, 2.0f, 97.85f, 5.0f, 97.85f, 8.69f);
            // Resets the shared paint before use, because its state persists from earlier draws
            // through the static cache.
            VectorPaths2.resetPathPaint(bezierPath, paint, 1);
            // Fill style is set after the reset so that a stroke style from an earlier use cannot
            // carry over.
            paint.setStyle(Paint.Style.FILL);
            CompositeKeyUpdater.fillPathWithColor(paint, mainColor, graphicContext, bezierPath, paint);
        }

    }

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
         * This is the only square placeholder frame, at 58 by 58.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 58.0f, 58.0f);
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
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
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
    
    /**
     * Objects reused by every call to drawDownloadsIconTabBarDark, so no Paint, RectF or Path is
     * allocated per frame. The fields are static and mutable, so calls that use this cache must
     * not overlap, for example from two threads.
     */
    public static class CacheForDownloadsIconTabBarDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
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
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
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

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangle590Copy7Rect = new RectF();
        private static Path rectangle590Copy7Path = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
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
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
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
        // and then antialiasing is turned back on before the fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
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

    /**
     * Draws three 5-unit dots centred on y 11.5 in a 24-unit design space, at x 2, 9.5 and 17, so
     * the gaps are 2.5 units and the row ends at 22. highLightToggle switches to the tapped color.
     */
    public static void drawHorizontalMoreIconDark(Canvas canvasRef, RectF frame, ResizingBehavior resizing, boolean highLightToggle) {
        Paint paint = CacheForHorizontalMoreIconDark.getPaint();

        int color = sk_baseIconColor;
        if (highLightToggle) {
            color = sk_baseIconColorTapped;
        }

        canvasRef.save();

        RectF resizedFrame = CacheForHorizontalMoreIconDark.getResizedFrame();
        // resizedFrame comes from a shared static cache and is overwritten on every call, so these
        // draw methods are not reentrant and should be called from one thread only.
        resizingBehaviorApply(resizing, CacheForHorizontalMoreIconDark.getOriginalFrame(), frame, resizedFrame);
        float resizedScaleOffsetX = resizedFrame.left;
        float resizedScaleOffsetY = resizedFrame.top;
        // Translates to the resized frame's origin and then scales by its size divided by 24. Path
        // coordinates below are written in design units from 0 to 24.
        CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvasRef, PathCommands.translateCanvasScale(canvasRef, resizedScaleOffsetX, resizedScaleOffsetY, resizedFrame, 24));

        RectF ovalRect = CacheForHorizontalMoreIconDark.getOvalRect();
        ovalRect.set(9.5f, 9, 9.5f + 5, 9 + 5);
        Path ovalPath = CacheForHorizontalMoreIconDark.getOvalPath();
        ovalPath.reset();
        ovalPath.addOval(ovalRect, Path.Direction.CW);

        // The Paint is shared and cached, so it is reset before each shape to clear any state left
        // by earlier draws.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvasRef.drawPath(ovalPath, paint);

        RectF oval2Rect = CacheForHorizontalMoreIconDark.getOval2Rect();
        oval2Rect.set(2f, 9f, 2f + 5f, 9f + 5f);
        Path oval2Path = CacheForHorizontalMoreIconDark.getOval2Path();
        oval2Path.reset();
        oval2Path.addOval(oval2Rect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvasRef.drawPath(oval2Path, paint);

        RectF oval3Rect = CacheForHorizontalMoreIconDark.getOval3Rect();
        oval3Rect.set(17, 9, 17 + 5, 9 + 5);
        Path oval3Path = CacheForHorizontalMoreIconDark.getOval3Path();
        oval3Path.reset();
        oval3Path.addOval(oval3Rect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // No restore follows this call here, so the save above must be balanced inside
        // drawPathAndRestore; adding drawing after it would land outside the saved state.
        CompositeKeyUpdater.drawPathAndRestore(paint, color, canvasRef, oval3Path, paint);
    }

    /**
     * Holds per-icon Paint, frames and Paths as statics so drawing allocates nothing. Callers
     * share these objects, so their contents are valid only during a single draw call.
     */
    public static class CacheForHistoryInSplitIconDark {
        private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForHistoryInSplitIconDark() {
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

        public static RectF getBezier2Rect() {
            return bezier2Rect;
        }

        public static Path getBezier2Path() {
            return bezier2Path;
        }
    }

    /**
     * Draws a clock-style ring open on its left side, from x 7 to 21, next to a vertical bar
     * spanning x 3 to 6 and y 2 to 22, which reads as history beside a split.
     */
    public static void drawHistoryInSplitIconDark(Canvas canvasRef, RectF frame, ResizingBehavior resizing, boolean highLightToggle) {
        Paint paint = CacheForHistoryInSplitIconDark.getPaint();

        int color = sk_baseIconColor;
        if (highLightToggle) {
            color = sk_baseIconColorTapped;
        }

        canvasRef.save();

        RectF resizedFrame = CacheForHistoryInSplitIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForHistoryInSplitIconDark.getOriginalFrame(), frame, resizedFrame);
        float resizedScaleOffsetX = resizedFrame.left;
        float resizedScaleOffsetY = resizedFrame.top;
        CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvasRef, PathCommands.translateCanvasScale(canvasRef, resizedScaleOffsetX, resizedScaleOffsetY, resizedFrame, 24));

        RectF bezierRect = CacheForHistoryInSplitIconDark.getBezierRect();
        // bezierRect is set but is not read afterwards in this method.
        bezierRect.set(7, 3, 7 + 14, 3 + 18);
        Path bezierPath = CacheForHistoryInSplitIconDark.getBezierPath();
        CompositeKeyUpdater.startPath(bezierPath, 7, 19.48f, 7, 17.58f);
        bezierPath.cubicTo(8.35f, 18.77f, 10.15f, 19.5f, 12.16f, 19.5f);
        bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
        bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
        bezierPath.cubicTo(10.15f, 4.5f, 8.35f, 5.23f, 7, 6.45f);
        bezierPath.lineTo(7, 4.52f);
        bezierPath.cubicTo(8.43f, 3.56f, 10.15f, 3, 12, 3);
        bezierPath.cubicTo(16.97f, 3, 21, 7.03f, 21, 12);
        bezierPath.cubicTo(21, 16.97f, 16.97f, 21, 12, 21);
        bezierPath.cubicTo(10.15f, 21, 8.43f, 20.44f, 7, 19.48f);
        // Closes the outer ring, then starts the inner arc so both sit in one path for the
        // even-odd fill.
        VectorPaths2.closePathLine(bezierPath, 7, 16.16f, 7, 7.88f);
        bezierPath.cubicTo(8.21f, 6.42f, 10.04f, 5.5f, 12.14f, 5.5f);
        bezierPath.cubicTo(15.59f, 5.5f, 18.5f, 8.41f, 18.5f, 12.14f);
        bezierPath.cubicTo(18.5f, 15.59f, 15.59f, 18.5f, 12.14f, 18.5f);
        bezierPath.cubicTo(10.04f, 18.5f, 8.21f, 17.58f, 7, 16.16f);
        // Starts the L-shaped hand at the 12,12 centre. Its closing segment is added by
        // finishPathAndResetPaint, which also resets the shared paint before the fill settings
        // below.
        VectorPaths2.closePathLine(bezierPath, 12, 12, 9, 12);
        bezierPath.lineTo(9, 13);
        bezierPath.lineTo(13, 13);
        bezierPath.lineTo(13, 7.59f);
        bezierPath.cubicTo(13, 6.81f, 12, 6.81f, 12, 7.59f);
        CompositeKeyUpdater.finishPathAndResetPaint(bezierPath, 12, 12, paint, Paint.ANTI_ALIAS_FLAG);
        {
            // EVEN_ODD makes the inner arc subpath punch a hole in the outer ring, leaving a ring
            // of about 1.5 units with the clock hand drawn inside; with the default WINDING rule
            // the overlapping ring could fill solid.
            bezierPath.setFillType(Path.FillType.EVEN_ODD);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvasRef.drawPath(bezierPath, paint);
        }

        RectF bezier2Rect = CacheForHistoryInSplitIconDark.getBezier2Rect();
        bezier2Rect.set(3, 2, 3 + 3, 2 + 20);
        Path bezier2Path = CacheForHistoryInSplitIconDark.getBezier2Path();
        CompositeKeyUpdater.startPath(bezier2Path, 5, 9, 6, 9);
        bezier2Path.lineTo(6, 15);
        bezier2Path.lineTo(5, 15);
        bezier2Path.lineTo(5, 22);
        bezier2Path.lineTo(4, 22);
        bezier2Path.lineTo(4, 15);
        bezier2Path.lineTo(3, 15);
        bezier2Path.lineTo(3, 9);
        bezier2Path.lineTo(4, 9);
        bezier2Path.lineTo(4, 2);
        PathCommands.closeTrianglePath(bezier2Path, 5, 2, 5, 9);
        bezier2Path.moveTo(4, 10);
        bezier2Path.lineTo(4, 14);
        bezier2Path.lineTo(5, 14);
        PathCommands.closeTrianglePath(bezier2Path, 5, 10, 4, 10);
        // The two subpaths overlap, with the inner 4..5 by 10..14 rectangle lying inside the outer
        // bar, so EVEN_ODD leaves that rectangle hollow.
        CompositeKeyUpdater.preparePaintForPath(paint, Paint.ANTI_ALIAS_FLAG, bezier2Path, Path.FillType.EVEN_ODD, Paint.Style.FILL);
        // The canvas save taken above is expected to be balanced by this call, as no explicit
        // restore follows.
        CompositeKeyUpdater.drawPathAndRestore(paint, color, canvasRef, bezier2Path, paint);
    }

    // The path coordinates are offset by the origin of the last frame argument.
    public static void drawHighlightsIconDark(Canvas canvasRef, RectF frame, ResizingBehavior resizing, RectF result, RectF target, boolean highLightToggle) {
        Paint paint = CacheForHighlightsIconDark.getPaint();

        int color = sk_baseIconColor;
        if (highLightToggle) {
            color = sk_baseIconColorTapped;
        }

        // Second color used only for the translucent highlight stroke; it follows the same tapped
        // and untapped switch as color.
        int color2 = sk_baseIconColor_Alpha_40;
        if (highLightToggle) {
            color2 = sk_baseIconColorTapped_Alpha_45;
        }

        canvasRef.save();

        RectF resizedFrame = CacheForHighlightsIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForHighlightsIconDark.getOriginalFrame(), frame, resizedFrame);
        float resizedScaleOffsetX = resizedFrame.left;
        float resizedScaleOffsetY = resizedFrame.top;
        CompositeKeyUpdater.scaleCanvasToFrame(resizedFrame, 24, canvasRef, PathCommands.translateCanvasScale(canvasRef, resizedScaleOffsetX, resizedScaleOffsetY, resizedFrame, 24));

        RectF highlighterPen2Rect = CacheForHighlightsIconDark.getHighlighterPen2Rect();
        // Every coordinate here is offset by target's origin, not frame's, so a non-zero target
        // shifts the whole icon inside the 24-unit canvas; result is never read in this method.
        highlighterPen2Rect.set(target.left + 7.5f, target.top + 1.5f, target.left + 18.65f, target.top + 18.88f);
        Path highlighterPen2Path = CacheForHighlightsIconDark.getHighlighterPen2Path();
        highlighterPen2Path.reset();
        highlighterPen2Path.moveTo(target.left + 8.22f, target.top + 16.43f);
        highlighterPen2Path.lineTo(target.left + 8.76f, target.top + 13.7f);
        highlighterPen2Path.lineTo(target.left + 11.88f, target.top + 15.5f);
        highlighterPen2Path.lineTo(target.left + 9.78f, target.top + 17.33f);
        highlighterPen2Path.lineTo(target.left + 8.22f, target.top + 16.43f);
        highlighterPen2Path.lineTo(target.left + 8.22f, target.top + 16.43f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(target.left + 16.17f, target.top + 2.07f);
        highlighterPen2Path.lineTo(target.left + 16.5f, target.top + 1.5f);
        highlighterPen2Path.lineTo(target.left + 18.57f, target.top + 2.7f);
        highlighterPen2Path.lineTo(target.left + 18.25f, target.top + 3.27f);
        highlighterPen2Path.lineTo(target.left + 18.48f, target.top + 3.4f);
        highlighterPen2Path.cubicTo(target.left + 18.64f, target.top + 3.49f, target.left + 18.69f, target.top + 3.7f, target.left + 18.6f, target.top + 3.85f);
        highlighterPen2Path.lineTo(target.left + 12.2f, target.top + 14.93f);
        highlighterPen2Path.lineTo(target.left + 9.09f, target.top + 13.13f);
        highlighterPen2Path.lineTo(target.left + 15.49f, target.top + 2.05f);
        highlighterPen2Path.cubicTo(target.left + 15.58f, target.top + 1.89f, target.left + 15.78f, target.top + 1.85f, target.left + 15.94f, target.top + 1.93f);
        highlighterPen2Path.lineTo(target.left + 16.17f, target.top + 2.07f);
        highlighterPen2Path.lineTo(target.left + 16.17f, target.top + 2.07f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(target.left + 15.69f, target.top + 2.89f);
        highlighterPen2Path.lineTo(target.left + 10.08f, target.top + 12.61f);
        highlighterPen2Path.cubicTo(target.left + 10, target.top + 12.75f, target.left + 10.05f, target.top + 12.93f, target.left + 10.19f, target.top + 13.02f);
        highlighterPen2Path.cubicTo(target.left + 10.33f, target.top + 13.1f, target.left + 10.52f, target.top + 13.05f, target.left + 10.6f, target.top + 12.91f);
        highlighterPen2Path.lineTo(target.left + 16.21f, target.top + 3.19f);
        highlighterPen2Path.cubicTo(target.left + 16.29f, target.top + 3.05f, target.left + 16.24f, target.top + 2.87f, target.left + 16.1f, target.top + 2.79f);
        highlighterPen2Path.cubicTo(target.left + 15.96f, target.top + 2.71f, target.left + 15.77f, target.top + 2.75f, target.left + 15.69f, target.top + 2.89f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(target.left + 8.16f, target.top + 17.14f);
        highlighterPen2Path.lineTo(target.left + 9.2f, target.top + 17.74f);
        highlighterPen2Path.lineTo(target.left + 8.54f, target.top + 18.88f);
        highlighterPen2Path.lineTo(target.left + 7.5f, target.top + 18.28f);
        highlighterPen2Path.lineTo(target.left + 8.16f, target.top + 17.14f);
        highlighterPen2Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // EVEN_ODD lets the small closed capsule inside the pen body, from about 15.69,2.89 to
        // 10.08,12.61, cut a slot out of the body instead of filling over it.
        highlighterPen2Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvasRef.drawPath(highlighterPen2Path, paint);

        RectF bezier4Rect = CacheForHighlightsIconDark.getBezier4Rect();
        bezier4Rect.set(target.left + 9, target.top + 14, target.left + 19, target.top + 19);
        Path bezier4Path = CacheForHighlightsIconDark.getBezier4Path();
        bezier4Path.reset();
        bezier4Path.moveTo(target.left + 9, target.top + 19);
        bezier4Path.lineTo(target.left + 19, target.top + 18);
        bezier4Path.lineTo(target.left + 19, target.top + 14);
        bezier4Path.lineTo(target.left + 10, target.top + 18);
        bezier4Path.lineTo(target.left + 9, target.top + 19);
        bezier4Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The stroke under the pen uses the reduced-alpha color, 102 of 255 at rest or 115 of 255
        // when tapped, so it reads as a translucent highlight over the page.
        paint.setColor(color2);
        canvasRef.drawPath(bezier4Path, paint);

        RectF bezier3Rect = CacheForHighlightsIconDark.getBezier3Rect();
        // Page outline from 4 to 21 by 2 to 22, with a notch near the top right so the pen can
        // overlap it.
        bezier3Rect.set(target.left + 4, target.top + 2, target.left + 21, target.top + 22);
        Path bezier3Path = CacheForHighlightsIconDark.getBezier3Path();
        bezier3Path.reset();
        bezier3Path.moveTo(target.left + 18.98f, target.top + 2);
        bezier3Path.cubicTo(target.left + 19.02f, target.top + 2, target.left + 19.68f, target.top + 2, target.left + 19.68f, target.top + 2);
        bezier3Path.cubicTo(target.left + 19.71f, target.top + 2, target.left + 20, target.top + 2, target.left + 20, target.top + 2);
        bezier3Path.cubicTo(target.left + 20.55f, target.top + 2, target.left + 21, target.top + 2.45f, target.left + 21, target.top + 3);
        bezier3Path.lineTo(target.left + 21, target.top + 21);
        bezier3Path.cubicTo(target.left + 21, target.top + 21.55f, target.left + 20.55f, target.top + 22, target.left + 20, target.top + 22);
        bezier3Path.lineTo(target.left + 5, target.top + 22);
        bezier3Path.cubicTo(target.left + 4.45f, target.top + 22, target.left + 4, target.top + 21.55f, target.left + 4, target.top + 21);
        bezier3Path.cubicTo(target.left + 4, target.top + 21, target.left + 4, target.top + 7.81f, target.left + 4, target.top + 4.01f);
        bezier3Path.cubicTo(target.left + 4, target.top + 3.37f, target.left + 4, target.top + 3, target.left + 4, target.top + 3);
        bezier3Path.cubicTo(target.left + 4, target.top + 2.84f, target.left + 4.04f, target.top + 2.68f, target.left + 4.11f, target.top + 2.55f);
        bezier3Path.cubicTo(target.left + 4.27f, target.top + 2.22f, target.left + 4.61f, target.top + 2, target.left + 5, target.top + 2);
        bezier3Path.lineTo(target.left + 14.62f, target.top + 2);
        bezier3Path.cubicTo(target.left + 14.52f, target.top + 2.19f, target.left + 14.4f, target.top + 2.38f, target.left + 14.29f, target.top + 2.59f);
        bezier3Path.cubicTo(target.left + 14.02f, target.top + 3.04f, target.left + 13.74f, target.top + 3.53f, target.left + 13.47f, target.top + 4);
        bezier3Path.cubicTo(target.left + 11.38f, target.top + 4, target.left + 6.5f, target.top + 4, target.left + 6.5f, target.top + 4);
        bezier3Path.cubicTo(target.left + 6.22f, target.top + 4, target.left + 6, target.top + 4.22f, target.left + 6, target.top + 4.5f);
        bezier3Path.cubicTo(target.left + 6, target.top + 4.5f, target.left + 6, target.top + 5.08f, target.left + 6, target.top + 6.02f);
        bezier3Path.cubicTo(target.left + 6, target.top + 9.82f, target.left + 6, target.top + 19.5f, target.left + 6, target.top + 19.5f);
        bezier3Path.cubicTo(target.left + 6, target.top + 19.78f, target.left + 6.22f, target.top + 20, target.left + 6.5f, target.top + 20);
        bezier3Path.lineTo(target.left + 18.5f, target.top + 20);
        bezier3Path.cubicTo(target.left + 18.78f, target.top + 20, target.left + 19, target.top + 19.78f, target.left + 19, target.top + 19.5f);
        bezier3Path.cubicTo(target.left + 19, target.top + 19.5f, target.left + 19, target.top + 19.34f, target.left + 19, target.top + 19.05f);
        bezier3Path.cubicTo(target.left + 19, target.top + 16.69f, target.left + 19, target.top + 5.89f, target.left + 19, target.top + 4.62f);
        bezier3Path.cubicTo(target.left + 19.36f, target.top + 3.99f, target.left + 19.62f, target.top + 3.55f, target.left + 19.62f, target.top + 3.55f);
        bezier3Path.cubicTo(target.left + 19.75f, target.top + 3.31f, target.left + 19.67f, target.top + 3.01f, target.left + 19.43f, target.top + 2.87f);
        bezier3Path.cubicTo(target.left + 19.43f, target.top + 2.87f, target.left + 19.37f, target.top + 2.83f, target.left + 19.26f, target.top + 2.77f);
        bezier3Path.cubicTo(target.left + 19.37f, target.top + 2.6f, target.left + 19.45f, target.top + 2.44f, target.left + 19.53f, target.top + 2.32f);
        bezier3Path.cubicTo(target.left + 19.35f, target.top + 2.22f, target.left + 19.15f, target.top + 2.1f, target.left + 18.98f, target.top + 2);
        bezier3Path.lineTo(target.left + 18.98f, target.top + 2);
        bezier3Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvasRef.drawPath(bezier3Path, paint);

        // Balances the single save above; this method is the only one of the three in this class
        // that restores the canvas itself.
        canvasRef.restore();
    }
    //endregion

    public static class CacheForLgCalendarDark
    {
        /**
         * The private constructor means this class is only a holder for static reusable objects.
         * Drawing allocates no new Paint, Path or RectF.
         */
        private CacheForLgCalendarDark() {}

        /**
         * One Paint is shared by every call, and it is reset before each use. Drawing this icon
         * from two threads at once would make the calls overwrite each other's paint state.
         */
        private static Paint paint = new Paint();
        /**
         * The 70 x 70 size here is the design space that the scale factors in drawLgCalendarDark
         * assume.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 70.0f, 70.0f);
        /**
         * This is filled in on every draw by resizingBehaviorApply. Its contents are only
         * meaningful right after a call.
         */
        private static RectF resizedFrame = new RectF();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        //region getters
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static Paint getPaint() { return paint; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }
        public static RectF getRectangleRect() { return rectangleRect; }
        public static Path getRectanglePath() { return rectanglePath; }
        //endregion
    }

    /**
     * @param frame    frame to draw the icon in
     * @param behavior defines how the drawing will resize when the frame changes
     * @param tapped   determines whether to draw the normal or tapped style
     */
    public static void drawHyperlinksIconDark(Canvas canvas, final RectF frame, final ResizingBehavior behavior, boolean tapped)
    {
        Paint paint = CacheForHyperlinksIconDark.getPaint();
        // The color is chosen once for the whole icon, so every shape in it shares the tapped or
        // untapped color.
        int iconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        // Save before translating and scaling, so that the restore at the end leaves the caller's
        // canvas matrix exactly as it was.
        canvas.save();

        RectF resizedFrame = CacheForHyperlinksIconDark.getResizedFrame();
        // The result goes into the shared cached RectF, which is then read for the translate and
        // scale below.
        resizingBehaviorApply(behavior, CacheForHyperlinksIconDark.getOriginalFrame(), frame, resizedFrame);

        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Path coordinates below are in a 24 x 24 design space. A 48 x 48 resized frame gives a
        // scale of 2 on each axis. This divisor must match the original frame the cache provides.
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);

    {

        RectF rectangleRect = CacheForHyperlinksIconDark.getRectangleRect();
        rectangleRect.set(5.0f, 6.0f, 14.0f, 7.0f);

        Path rectanglePath = CacheForHyperlinksIconDark.getRectanglePath();
        // The cached path must be reset before adding to it. Otherwise rectangles from earlier
        // calls would pile up in the path.
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);

        // Reset clears anything left over from a previous shape or call before the flags, style
        // and color are set again. Removing the reset could let an earlier stroke width or shader
        // leak into this fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(rectanglePath, paint);

        RectF rectangle2Rect = CacheForHyperlinksIconDark.getRectangle2Rect();
        rectangle2Rect.set(5.0f, 8.0f, 14.0f, 9.0f);

        Path rectangle2Path = CacheForHyperlinksIconDark.getRectangle2Path();
        rectangle2Path.reset();
        rectangle2Path.addRect(rectangle2Rect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(rectangle2Path, paint);

        RectF bezier2Rect = CacheForHyperlinksIconDark.getBezier2Rect();
        bezier2Rect.set(10.95f, 14, 14, 15);

        Path bezier2Path = CacheForHyperlinksIconDark.getBezier2Path();
        bezier2Path.reset();
        bezier2Path.moveTo(14, 14);
        bezier2Path.cubicTo(14, 14,
                14, 15,
                14, 15);
        bezier2Path.lineTo(11.66f, 15);
        bezier2Path.cubicTo(11.49f, 14.63f,
                11.24f, 14.29f,
                10.95f, 14);
        bezier2Path.lineTo(14, 14);
        bezier2Path.cubicTo(14, 14,
                14, 14,
                14, 14);

        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(bezier2Path, paint);

        RectF bezier3Rect = CacheForHyperlinksIconDark.getBezier3Rect();
        bezier3Rect.set(11.96f, 16, 14, 17);

        Path bezier3Path = CacheForHyperlinksIconDark.getBezier3Path();
        bezier3Path.reset();
        bezier3Path.moveTo(14, 16);
        bezier3Path.cubicTo(14, 16,
                14, 17,
                14, 17);
        bezier3Path.lineTo(11.96f, 17);
        bezier3Path.cubicTo(11.99f, 16.84f,
                12, 16.67f,
                12, 16.5f);
        bezier3Path.cubicTo(12, 16.33f,
                11.99f, 16.16f,
                11.96f, 16);
        bezier3Path.lineTo(14, 16);
        bezier3Path.cubicTo(14, 16,
                14, 16,
                14, 16);

        bezier3Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(bezier3Path, paint);

        RectF bezier5Rect = CacheForHyperlinksIconDark.getBezier5Rect();
        bezier5Rect.set(2, 2, 21.83f, 22);

        Path bezier5Path = CacheForHyperlinksIconDark.getBezier5Path();
        bezier5Path.reset();
        bezier5Path.moveTo(14, 18);
        bezier5Path.cubicTo(14, 18,
                14, 19,
                14, 19);
        bezier5Path.lineTo(10.95f, 19);
        bezier5Path.cubicTo(11.24f, 18.71f,
                11.49f, 18.37f,
                11.66f, 18);
        bezier5Path.lineTo(14, 18);
        bezier5Path.cubicTo(14, 18,
                14, 18,
                14, 18);
        bezier5Path.close();
        // bezier5Path combines several separate closed shapes into one path, so they are all
        // filled with a single draw call.
        bezier5Path.moveTo(14, 12);
        bezier5Path.cubicTo(14, 12,
                14, 13,
                14, 13);
        bezier5Path.lineTo(10, 13);
        bezier5Path.cubicTo(10, 12.66f,
                10, 12.32f,
                10, 12);
        bezier5Path.lineTo(14, 12);
        bezier5Path.cubicTo(14, 12,
                14, 12,
                14, 12);
        bezier5Path.close();
        bezier5Path.moveTo(7, 13);
        bezier5Path.lineTo(5, 13);
        bezier5Path.lineTo(5, 12);
        bezier5Path.lineTo(7, 12);
        bezier5Path.cubicTo(7, 12.32f,
                7, 12.66f,
                7, 13);
        bezier5Path.close();
        bezier5Path.moveTo(17, 3);
        bezier5Path.cubicTo(17, 3,
                17, 5.7f,
                17, 9);
        bezier5Path.lineTo(15, 9);
        bezier5Path.cubicTo(15, 6.48f,
                15, 4.5f,
                15, 4.5f);
        bezier5Path.cubicTo(15, 4.22f,
                14.78f, 4,
                14.5f, 4);
        bezier5Path.lineTo(4.5f, 4);
        bezier5Path.cubicTo(4.22f, 4,
                4, 4.22f,
                4, 4.5f);
        bezier5Path.lineTo(4, 19.5f);
        bezier5Path.cubicTo(4, 19.78f,
                4.22f, 20,
                4.5f, 20);
        bezier5Path.lineTo(14.5f, 20);
        bezier5Path.cubicTo(14.78f, 20,
                15, 19.78f,
                15, 19.5f);
        bezier5Path.cubicTo(15, 19.5f,
                15, 15.75f,
                15, 12);
        bezier5Path.lineTo(17, 12);
        bezier5Path.cubicTo(17, 16.5f,
                17, 21,
                17, 21);
        bezier5Path.cubicTo(17, 21.55f,
                16.55f, 22,
                16, 22);
        bezier5Path.lineTo(3, 22);
        bezier5Path.cubicTo(2.45f, 22,
                2, 21.55f,
                2, 21);
        bezier5Path.lineTo(2, 3);
        bezier5Path.cubicTo(2, 2.66f,
                2.17f, 2.36f,
                2.43f, 2.18f);
        bezier5Path.cubicTo(2.59f, 2.07f,
                2.79f, 2, 3, 2);
        bezier5Path.lineTo(16, 2);
        bezier5Path.cubicTo(16.55f, 2,
                17, 2.45f,
                17, 3);
        bezier5Path.close();
        bezier5Path.moveTo(7, 11);
        bezier5Path.lineTo(5, 11);
        bezier5Path.lineTo(5, 10);
        bezier5Path.lineTo(7, 10);
        bezier5Path.cubicTo(7, 10.29f,
                7, 10.63f,
                7, 11);
        bezier5Path.close();
        // This contour starts at (19, 7.67) and draws the arrowhead and shaft that end in the
        // circle around (8.5, 16.5).
        bezier5Path.moveTo(19, 7.67f);
        bezier5Path.cubicTo(19, 7.67f,
                20.28f, 8.96f,
                21.12f, 9.79f);
        bezier5Path.lineTo(21.83f, 10.5f);
        bezier5Path.lineTo(19, 13.33f);
        bezier5Path.lineTo(18.29f, 12.62f);
        bezier5Path.cubicTo(18.29f, 12.62f,
                19.29f, 11.63f,
                19.91f, 11);
        bezier5Path.lineTo(9, 11);
        bezier5Path.cubicTo(9, 12.06f,
                9, 13.76f,
                9, 15.09f);
        bezier5Path.cubicTo(9.61f, 15.33f,
                10, 15.87f,
                10, 16.5f);
        bezier5Path.cubicTo(10, 17.33f,
                9.33f, 18,
                8.5f, 18);
        bezier5Path.cubicTo(7.67f, 18,
                7, 17.33f,
                7, 16.5f);
        bezier5Path.cubicTo(7, 15.85f,
                7.42f, 15.29f,
                8, 15.09f);
        bezier5Path.cubicTo(8, 13.01f,
                8, 10,
                8, 10);
        bezier5Path.lineTo(9, 10);
        bezier5Path.cubicTo(9, 10,
                16.96f, 10,
                19.91f, 10);
        bezier5Path.cubicTo(19.15f, 9.23f,
                18.29f, 8.38f,
                18.29f, 8.38f);
        bezier5Path.cubicTo(18.29f, 8.38f,
                18.96f, 7.71f,
                19, 7.67f);
        bezier5Path.close();
        bezier5Path.moveTo(19, 7.67f);
        bezier5Path.lineTo(19, 7.67f);
        bezier5Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);

        canvas.drawPath(bezier5Path, paint);

    }

        // This must pair with the earlier save. Without it, the translate and scale would build up
        // across repeated draws on the same canvas.
        canvas.restore();
    }
    
    public static void drawLgCalendarDark(Canvas canvas, final RectF frame, final ResizingBehavior behavior, boolean tapped)
    {
        Paint paint = CacheForLgCalendarDark.getPaint();
        // With tapped set, the rectangle uses the tapped base color at alpha 77 of 255, about 30
        // percent opacity.
        int disabledColor = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 77);
        // The cast truncates 0.2f * 255 = 51.0 to 51, so the untapped rectangle is about 20
        // percent opaque. Changing the factor can shift the alpha by one because the result is
        // truncated, not rounded.
        int color = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, (int)(0.2f * 255));
        // The tapped state replaces the faint color before any drawing, so only the rectangle's
        // tint changes here. The outline still uses iconColor from the next line.
        if (tapped) { color = disabledColor; }
        // The outline color follows the same tapped rule as the hyperlinks icon, so both icons
        // change color together when pressed.
        int iconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        canvas.save();

        RectF resizedFrame = CacheForLgCalendarDark.getResizedFrame();
        // The resized frame is written into the cached RectF, not a new object. Reading it after
        // another draw of this icon will show that later call's values.
        resizingBehaviorApply(behavior, CacheForLgCalendarDark.getOriginalFrame(), frame, resizedFrame);

        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Path coordinates below are in a 70 x 70 design space, which matches the cached original
        // frame. For example, a resized frame 140 wide gives a scale of 2, so the point (64, 28)
        // lands at (128, 56) from the frame's corner. If the original frame size changes, this
        // divisor must change with it, or the drawing will be the wrong size.
        canvas.scale(resizedFrame.width() / 70.0f, resizedFrame.height() / 70.0f);

        {

            RectF bezier2Rect = CacheForLgCalendarDark.getBezier2Rect();
            bezier2Rect.set(2, 1, 68, 68);

            Path bezier2Path = CacheForLgCalendarDark.getBezier2Path();
            // The cached path is reused, so reset is required here. Without it, each draw would
            // add its contours onto the previous ones.
            bezier2Path.reset();
            bezier2Path.moveTo(51, 19);
            bezier2Path.cubicTo(51, 19,
                    51, 23.29f,
                    51, 28);
            bezier2Path.lineTo(64, 28);
            bezier2Path.lineTo(64, 30);
            bezier2Path.lineTo(51, 30);
            bezier2Path.cubicTo(51, 32.75f,
                    51, 35.85f,
                    51, 39);
            bezier2Path.lineTo(64, 39);
            bezier2Path.lineTo(64, 41);
            bezier2Path.lineTo(51, 41);
            bezier2Path.cubicTo(51, 44.11f,
                    51, 47.21f,
                    51, 50);
            bezier2Path.lineTo(64, 50);
            bezier2Path.lineTo(64, 52);
            bezier2Path.lineTo(51, 52);
            bezier2Path.cubicTo(51, 57.24f,
                    51, 61,
                    51, 61);

            bezier2Path.lineTo(49, 61);
            bezier2Path.cubicTo(49, 61,
                    49, 57.24f,
                    49, 52);
            bezier2Path.lineTo(36, 52);
            bezier2Path.cubicTo(36, 57.24f,
                    36, 61,
                    36, 61);
            bezier2Path.lineTo(34, 61);
            bezier2Path.cubicTo(34, 61,
                    34, 57.24f,
                    34, 52);
            bezier2Path.lineTo(21, 52);
            bezier2Path.cubicTo(21, 57.24f,
                    21, 61,
                    21, 61);
            bezier2Path.lineTo(19, 61);
            bezier2Path.cubicTo(19, 61,
                    19, 57.24f,
                    19, 52);
            bezier2Path.lineTo(6, 52);
            bezier2Path.lineTo(6, 50);
            bezier2Path.lineTo(19, 50);
            bezier2Path.cubicTo(19, 47.21f,
                    19, 44.11f,
                    19, 41);
            bezier2Path.lineTo(6, 41);
            bezier2Path.lineTo(6, 39);
            bezier2Path.lineTo(19, 39);
            bezier2Path.cubicTo(19, 35.85f,
                    19, 32.75f,
                    19, 30);
            bezier2Path.lineTo(6, 30);
            bezier2Path.lineTo(6, 28);
            bezier2Path.lineTo(19, 28);
            bezier2Path.cubicTo(19, 23.29f,
                    19, 19,
                    19, 19);
            bezier2Path.lineTo(21, 19);
            bezier2Path.cubicTo(21, 19,
                    21, 23.29f,
                    21, 28);
            bezier2Path.lineTo(34, 28);
            bezier2Path.cubicTo(34, 23.29f,
                    34, 19,
                    34, 19);
            bezier2Path.lineTo(36, 19);
            bezier2Path.cubicTo(36, 19,
                    36, 23.29f,
                    36, 28);
            bezier2Path.lineTo(49, 28);
            bezier2Path.cubicTo(49, 23.29f,
                    49, 19,
                    49, 19);
            bezier2Path.lineTo(51, 19);
            bezier2Path.cubicTo(51, 19,
                    51, 19,
                    51, 19);
            // This path holds many closed subpaths in a single fill. With the default winding fill
            // type, whether an inner contour shows as a hole depends on its direction, so
            // reversing any contour's point order can turn a gap into solid fill.
            bezier2Path.close();
            bezier2Path.moveTo(49, 30);
            bezier2Path.lineTo(36, 30);
            bezier2Path.cubicTo(36, 32.75f,
                    36, 35.85f,
                    36, 39);
            bezier2Path.lineTo(49, 39);
            bezier2Path.cubicTo(49, 35.85f,
                    49, 32.75f,
                    49, 30);
            bezier2Path.close();
            bezier2Path.moveTo(34, 30);
            bezier2Path.lineTo(21, 30);
            bezier2Path.cubicTo(21, 32.75f,
                    21, 35.85f,
                    21, 39);
            bezier2Path.lineTo(34, 39);
            bezier2Path.cubicTo(34, 35.85f,
                    34, 32.75f,
                    34, 30);
            bezier2Path.close();
            bezier2Path.moveTo(49, 41);
            bezier2Path.lineTo(36, 41);
            bezier2Path.cubicTo(36, 44.11f,
                    36, 47.21f,
                    36, 50);
            bezier2Path.lineTo(49, 50);
            bezier2Path.cubicTo(49, 47.21f,
                    49, 44.11f,
                    49, 41);
            bezier2Path.close();
            bezier2Path.moveTo(34, 41);
            bezier2Path.lineTo(21, 41);
            bezier2Path.cubicTo(21, 44.11f,
                    21, 47.21f,
                    21, 50);
            bezier2Path.lineTo(34, 50);
            bezier2Path.cubicTo(34, 47.21f,
                    34, 44.11f,
                    34, 41);
            bezier2Path.close();
            // This contour is the outer body of the calendar. Its top edge dips down at x 10 to 21
            // and 49 to 60 to leave room for the two rings drawn further down.
            bezier2Path.moveTo(60, 4);
            bezier2Path.lineTo(66.37f, 4);
            bezier2Path.cubicTo(67.26f, 4,
                    68, 4.9f,
                    68, 5.77f);
            bezier2Path.lineTo(68, 66.42f);
            bezier2Path.cubicTo(68, 67.28f,
                    67.27f, 68,
                    66.37f, 68);
            bezier2Path.lineTo(3.63f, 68);
            bezier2Path.cubicTo(2.74f, 68,
                    2, 67.29f,
                    2, 66.42f);
            bezier2Path.lineTo(2, 5.77f);
            bezier2Path.cubicTo(2, 4.91f,
                    2.73f, 4,
                    3.63f, 4);
            bezier2Path.lineTo(10, 4);
            bezier2Path.lineTo(10, 7.5f);
            bezier2Path.cubicTo(10, 9.28f,
                    10.63f, 10,
                    12.5f, 10);
            bezier2Path.lineTo(18.5f, 10);
            bezier2Path.cubicTo(20.34f, 10,
                    21, 9.31f,
                    21, 7.5f);
            bezier2Path.lineTo(21, 4);
            bezier2Path.lineTo(49, 4);
            bezier2Path.lineTo(49, 7.5f);
            bezier2Path.cubicTo(49, 9.28f,
                    49.63f, 10,
                    51.5f, 10);
            bezier2Path.lineTo(57.5f, 10);
            bezier2Path.cubicTo(59.34f, 10,
                    60, 9.31f,
                    60, 7.5f);
            bezier2Path.lineTo(60, 4);
            bezier2Path.lineTo(60, 4);
            bezier2Path.close();
            // These are the grid area and the header strip drawn inside the body contour. How they
            // appear depends on the winding direction they have relative to the outer contour.
            bezier2Path.moveTo(6, 19);
            bezier2Path.lineTo(6, 61);
            bezier2Path.lineTo(64, 61);
            bezier2Path.lineTo(64, 19);
            bezier2Path.lineTo(6, 19);
            bezier2Path.close();
            bezier2Path.moveTo(6, 14);
            bezier2Path.lineTo(6, 17);
            bezier2Path.lineTo(64, 17);
            bezier2Path.lineTo(64, 14);
            bezier2Path.lineTo(6, 14);
            bezier2Path.close();
            // The two rings sit at x 12 to 19 and 51 to 58, centered in the notches of the body's
            // top edge.
            bezier2Path.moveTo(15.5f, 1);
            bezier2Path.cubicTo(17.34f, 1,
                    19, 2.43f,
                    19, 4.19f);
            bezier2Path.lineTo(19, 6.5f);
            bezier2Path.cubicTo(19, 7.43f,
                    18.42f, 8,
                    17.5f, 8);
            bezier2Path.lineTo(13.57f, 8);
            bezier2Path.cubicTo(12.61f, 8,
                    12, 7.39f,
                    12, 6.5f);
            bezier2Path.lineTo(12, 4.19f);
            bezier2Path.cubicTo(12, 2.42f,
                    13.68f, 1,
                    15.5f, 1);
            bezier2Path.close();
            bezier2Path.moveTo(54.5f, 1);
            bezier2Path.cubicTo(56.34f, 1,
                    58, 2.43f,
                    58, 4.19f);
            bezier2Path.lineTo(58, 6.5f);
            bezier2Path.cubicTo(58, 7.43f,
                    57.42f, 8,
                    56.5f, 8);
            bezier2Path.lineTo(52.57f, 8);
            bezier2Path.cubicTo(51.61f, 8,
                    51, 7.39f,
                    51, 6.5f);
            bezier2Path.lineTo(51, 4.19f);
            bezier2Path.cubicTo(51, 2.42f,
                    52.68f, 1,
                    54.5f, 1);
            bezier2Path.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(iconColor);

            canvas.drawPath(bezier2Path, paint);

            RectF rectangleRect = CacheForLgCalendarDark.getRectangleRect();
            // This fills the top-left grid cell, 6 to 19 by 19 to 28, which lines up with the grid
            // lines of the path above. It is drawn after the outline so the faint color sits on
            // top.
            rectangleRect.set(6, 19, 19, 28);

            Path rectanglePath = CacheForLgCalendarDark.getRectanglePath();
            rectanglePath.reset();
            rectanglePath.addRect(rectangleRect, Path.Direction.CW);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // Only this cell uses the faint color. Every other shape in the icon uses iconColor.
            paint.setColor(color);

            canvas.drawPath(rectanglePath, paint);
        }

        canvas.restore();
    }

    /**
     * Holds preallocated objects so that drawing allocates nothing per frame. They are static and
     * shared, so two threads drawing this icon at once would overwrite each other's paint, frame
     * and path.
     */
    public static class CacheForMenuIconDark {

        private static Paint paint = new Paint();
        /**
         * The design space for all path coordinates below. The draw methods hard-code 24 when
         * computing scale, so this rectangle and those constants must change together.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForMenuIconDark() {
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
    }

    /**
     * Preallocated objects for drawNotesInSplitIconDark, which draws two paths and so keeps a
     * second rectangle and path. They are shared statically, the same way as in
     * CacheForMenuIconDark.
     */
    public static class CacheForNotesInSplitIconDark {

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForNotesInSplitIconDark() {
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

        public static RectF getBezier2Rect() {
            return bezier2Rect;
        }

        public static Path getBezier2Path() {
            return bezier2Path;
        }
    }

    /**
     * Preallocated objects for drawMoreIconDark, shared statically the same way as in
     * CacheForMenuIconDark.
     */
    public static class CacheForMoreIconDark {

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForMoreIconDark() {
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
    }

    /**
     * Preallocated objects for drawNotesIcon: the page outline plus a second path made of text
     * lines.
     */
    public static class CacheForNotesIcon {

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForNotesIcon() {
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

        public static RectF getBezier2Rect() {
            return bezier2Rect;
        }

        public static Path getBezier2Path() {
            return bezier2Path;
        }
    }

    /**
     * Draws three rounded horizontal bars in the 24x24 space, fitted to _frame according to
     * _resizing. A pressed state switches the colour to sk_baseIconColorTapped. Any earlier
     * transform on the canvas is kept and composed with this one.
     */
    public static void drawMenuIconDark(Canvas _canvas, RectF _frame, ResizingBehavior _resizing, boolean isPressed) {
        Paint paint = CacheForMenuIconDark.getPaint();

        int parentColor = isPressed ? sk_baseIconColorTapped : sk_baseIconColor;

        // The save/restore pair leaves the translate and scale applied here out of the caller's
        // canvas state. Every path must be drawn before the restore.
        _canvas.save();

        RectF resizedFrame = CacheForMenuIconDark.getResizedFrame();
        resizingBehaviorApply(_resizing, CacheForMenuIconDark.getOriginalFrame(), _frame, resizedFrame);
        // Each axis is scaled separately, so Stretch can distort the icon. For example, a 48x24
        // resized frame gives scaleX 2 and scaleY 1.
        float resizedFrameScaleX = resizedFrame.width() / 24f;
        float resizedFrameScaleY = resizedFrame.height() / 24f;
        // Translate runs before scale, so the offset is in device units while the path coordinates
        // stay in 0..24 units. Swapping the two calls would multiply the offset by the scale.
        _canvas.translate(resizedFrame.left, resizedFrame.top);
        _canvas.scale(resizedFrameScaleX, resizedFrameScaleY);

        RectF bezierRect = CacheForMenuIconDark.getBezierRect();
        bezierRect.set(2f, 5f, 2f + 20f, 5f + 15f); // Frame
        Path bezierPath = CacheForMenuIconDark.getBezierPath();
        // The cached path still holds the previous draw's geometry, so without this reset the
        // subpaths would pile up on every call.
        bezierPath.reset();
        bezierPath.moveTo(2.49f, 5f);
        bezierPath.lineTo(21.51f, 5f);
        bezierPath.cubicTo(21.78f, 5f, 22f, 5.22f, 22f, 5.5f);
        bezierPath.lineTo(22f, 7.5f);
        bezierPath.cubicTo(22f, 7.78f, 21.78f, 8f, 21.51f, 8f);
        bezierPath.lineTo(2.49f, 8f);
        bezierPath.cubicTo(2.22f, 8f, 2f, 7.78f, 2f, 7.5f);
        bezierPath.lineTo(2f, 5.5f);
        bezierPath.cubicTo(2f, 5.22f, 2.22f, 5f, 2.49f, 5f);
        bezierPath.close();
        bezierPath.moveTo(2.49f, 17f);
        bezierPath.lineTo(21.51f, 17f);
        bezierPath.cubicTo(21.78f, 17f, 22f, 17.22f, 22f, 17.5f);
        bezierPath.lineTo(22f, 19.5f);
        bezierPath.cubicTo(22f, 19.78f, 21.78f, 20f, 21.51f, 20f);
        bezierPath.lineTo(2.49f, 20f);
        bezierPath.cubicTo(2.22f, 20f, 2f, 19.78f, 2f, 19.5f);
        bezierPath.lineTo(2f, 17.5f);
        bezierPath.cubicTo(2f, 17.22f, 2.22f, 17f, 2.49f, 17f);
        bezierPath.close();
        bezierPath.moveTo(2.49f, 11f);
        bezierPath.lineTo(21.51f, 11f);
        bezierPath.cubicTo(21.78f, 11f, 22f, 11.22f, 22f, 11.5f);
        bezierPath.lineTo(22f, 13.5f);
        bezierPath.cubicTo(22f, 13.78f, 21.78f, 14f, 21.51f, 14f);
        bezierPath.lineTo(2.49f, 14f);
        bezierPath.cubicTo(2.22f, 14f, 2f, 13.78f, 2f, 13.5f);
        bezierPath.lineTo(2f, 11.5f);
        bezierPath.cubicTo(2f, 11.22f, 2.22f, 11f, 2.49f, 11f);
        bezierPath.close();
        // EVEN_ODD is what keeps the three bars solid: they never overlap, so each subpath
        // encloses its area exactly once. A later shape drawn inside a bar would punch a hole in
        // it rather than add to it.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);

        // Resets
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Fill fillColor
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bezierPath, paint);

        _canvas.restore();
    }

    /**
     * Draws three circles of radius 2 centred at x 12, y 6, 12 and 18. A pressed state uses
     * sk_baseIconColorActive, unlike the other icons.
     */
    public static void drawMoreIconDark(Canvas _canvas, RectF _frame, ResizingBehavior _resizing, boolean isPressed) {
        Paint paint = CacheForMoreIconDark.getPaint();

        int parentColor = isPressed ? sk_baseIconColorActive : sk_baseIconColor;

        _canvas.save();

        RectF resizedFrame = CacheForMoreIconDark.getResizedFrame();
        resizingBehaviorApply(_resizing, CacheForMoreIconDark.getOriginalFrame(), _frame, resizedFrame);
        float resizedFrameScaleX = resizedFrame.width() / 24f;
        float resizedFrameScaleY = resizedFrame.height() / 24f;
        _canvas.translate(resizedFrame.left, resizedFrame.top);
        _canvas.scale(resizedFrameScaleX, resizedFrameScaleY);

        RectF bezierRect = CacheForMoreIconDark.getBezierRect();
        bezierRect.set(10f, 4f, 10f + 4f, 4f + 16f);
        Path bezierPath = CacheForMoreIconDark.getBezierPath();
        bezierPath.reset();
        bezierPath.moveTo(12f, 8f);
        // Each circle is built from four cubic arcs with control offset 1.1, which is 0.55 times
        // the radius of 2, the usual quarter-circle approximation.
        bezierPath.cubicTo(13.1f, 8f, 14f, 7.1f, 14f, 6f);
        bezierPath.cubicTo(14f, 4.9f, 13.1f, 4f, 12f, 4f);
        bezierPath.cubicTo(10.9f, 4f, 10f, 4.9f, 10f, 6f);
        bezierPath.cubicTo(10f, 7.1f, 10.9f, 8f, 12f, 8f);
        bezierPath.lineTo(12f, 8f);
        bezierPath.close();
        bezierPath.moveTo(12f, 10f);
        bezierPath.cubicTo(10.9f, 10f, 10f, 10.9f, 10f, 12f);
        bezierPath.cubicTo(10f, 13.1f, 10.9f, 14f, 12f, 14f);
        bezierPath.cubicTo(13.1f, 14f, 14f, 13.1f, 14f, 12f);
        bezierPath.cubicTo(14f, 10.9f, 13.1f, 10f, 12f, 10f);
        bezierPath.lineTo(12f, 10f);
        bezierPath.close();
        bezierPath.moveTo(12f, 16f);
        bezierPath.cubicTo(10.9f, 16f, 10f, 16.9f, 10f, 18f);
        bezierPath.cubicTo(10f, 19.1f, 10.9f, 20f, 12f, 20f);
        bezierPath.cubicTo(13.1f, 20f, 14f, 19.1f, 14f, 18f);
        bezierPath.cubicTo(14f, 16.9f, 13.1f, 16f, 12f, 16f);
        bezierPath.lineTo(12f, 16f);
        bezierPath.close();
        bezierPath.setFillType(Path.FillType.EVEN_ODD);

        // Resets
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Fill fillColor
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bezierPath, paint);

        _canvas.restore();
    }

    /**
     * Draws a page with a folded corner, then a block of short text lines inside it, both in the
     * same colour. Each line is a 1-unit-high rectangle; for example, (7,18)-(11,19) is 4 by 1.
     */
    public static void drawNotesIcon(Canvas _canvas, RectF _frame, ResizingBehavior _resizing, boolean isPressed) {
        Paint paint = CacheForNotesIcon.getPaint();

        int parentColor = isPressed ? sk_baseIconColorTapped : sk_baseIconColor;

        _canvas.save();

        RectF resizedFrame = CacheForNotesIcon.getResizedFrame();
        resizingBehaviorApply(_resizing, CacheForNotesIcon.getOriginalFrame(), _frame, resizedFrame);
        float resizedFrameScaleX = resizedFrame.width() / 24f;
        float resizedFrameScaleY = resizedFrame.height() / 24f;
        _canvas.translate(resizedFrame.left, resizedFrame.top);
        _canvas.scale(resizedFrameScaleX, resizedFrameScaleY);

        RectF bezierRect = CacheForNotesIcon.getBezierRect();
        bezierRect.set(4f, 2f, 4f + 16f, 2f + 20f); // 4, 2, (20-4), (22 - 2)
        Path bezierPath = CacheForNotesIcon.getBezierPath();
        bezierPath.reset();
        bezierPath.moveTo(13f, 4f);
        bezierPath.cubicTo(10.49f, 4f, 6.5f, 4f, 6.5f, 4f);
        bezierPath.cubicTo(6.22f, 4f, 6f, 4.22f, 6f, 4.5f);
        bezierPath.lineTo(6f, 19.5f);
        bezierPath.cubicTo(6f, 19.78f, 6.22f, 20f, 6.5f, 20f);
        bezierPath.lineTo(17.5f, 20f);
        bezierPath.cubicTo(17.78f, 20f, 18f, 19.78f, 18f, 19.5f);
        bezierPath.cubicTo(18f, 19.5f, 18f, 13.42f, 18f, 9f);
        bezierPath.lineTo(14f, 9f);
        bezierPath.cubicTo(13.45f, 9f, 13f, 8.55f, 13f, 8f);
        bezierPath.cubicTo(13f, 8f, 13f, 5.75f, 13f, 4f);
        bezierPath.close();
        bezierPath.moveTo(13f, 2f);
        // The fold runs diagonally from (13,2) to (20,9), split into three cubics whose control
        // points lie on that line, so the edge comes out straight.
        bezierPath.cubicTo(13f, 2f, 13.87f, 2.87f, 15f, 4f);
        bezierPath.cubicTo(15.94f, 4.94f, 17.06f, 6.06f, 18f, 7f);
        bezierPath.cubicTo(19.13f, 8.13f, 20f, 9f, 20f, 9f);
        bezierPath.cubicTo(20f, 14.24f, 20f, 21f, 20f, 21f);
        bezierPath.cubicTo(20f, 21.55f, 19.55f, 22f, 19f, 22f);
        bezierPath.lineTo(5f, 22f);
        bezierPath.cubicTo(4.45f, 22f, 4f, 21.55f, 4f, 21f);
        bezierPath.lineTo(4f, 3f);
        bezierPath.cubicTo(4.01f, 2.52f, 4.33f, 2.14f, 4.75f, 2.03f);
        bezierPath.cubicTo(4.83f, 2.01f, 4.91f, 2f, 5f, 2f);
        bezierPath.lineTo(13f, 2f);
        bezierPath.lineTo(13f, 2f);
        bezierPath.close();
        // The notes outline relies on the default winding fill, not EVEN_ODD. The inner page from
        // (6,4) is hollow only because its winding direction cancels the outer outline traced from
        // (13,2). Reversing the point order of either subpath would fill the page solid.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bezierPath, paint);


        // The frame rectangles are filled in but never read by the drawing calls. Only the paths
        // decide what appears on screen.
        RectF bezier2Rect = CacheForNotesIcon.getBezier2Rect();
        bezier2Rect.set(7f, 6f, 7f + 10f, 6f + 13f); // 7, 6, 7 + (ToX: 17 - 7 = 10), 6 + (ToY: 19 - 6 = 13)
        Path bez2Path = CacheForNotesIcon.getBezier2Path();
        bez2Path.reset();
        bez2Path.moveTo(7f, 19f);
        bez2Path.lineTo(11f, 19f);
        bez2Path.lineTo(11f, 18f);
        bez2Path.lineTo(7f, 18f);
        bez2Path.lineTo(7f, 19f);
        bez2Path.close();
        bez2Path.moveTo(12f, 19f);
        bez2Path.lineTo(14f, 19f);
        bez2Path.lineTo(14f, 18f);
        bez2Path.lineTo(12f, 18f);
        bez2Path.lineTo(12f, 19f);
        bez2Path.close();
        bez2Path.moveTo(7f, 17f);
        bez2Path.lineTo(9f, 17f);
        bez2Path.lineTo(9f, 16f);
        bez2Path.lineTo(7f, 16f);
        bez2Path.lineTo(7f, 17f);
        bez2Path.close();
        bez2Path.moveTo(13f, 17f);
        bez2Path.lineTo(17f, 17f);
        bez2Path.lineTo(17f, 16f);
        bez2Path.lineTo(13f, 16f);
        bez2Path.lineTo(13f, 17f);
        bez2Path.close();
        bez2Path.moveTo(7f, 13f);
        bez2Path.lineTo(12f, 13f);
        bez2Path.lineTo(12f, 12f);
        bez2Path.lineTo(7f, 12f);
        bez2Path.lineTo(7f, 13f);
        bez2Path.close();
        bez2Path.moveTo(14f, 15f);
        bez2Path.lineTo(17f, 15f);
        bez2Path.lineTo(17f, 14f);
        bez2Path.lineTo(14f, 14f);
        bez2Path.lineTo(14f, 15f);
        bez2Path.close();
        bez2Path.moveTo(15f, 13f);
        bez2Path.lineTo(17f, 13f);
        bez2Path.lineTo(17f, 12f);
        bez2Path.lineTo(15f, 12f);
        bez2Path.lineTo(15f, 13f);
        bez2Path.close();
        bez2Path.moveTo(7f, 15f);
        bez2Path.lineTo(13f, 15f);
        bez2Path.lineTo(13f, 14f);
        bez2Path.lineTo(7f, 14f);
        bez2Path.lineTo(7f, 15f);
        bez2Path.close();
        bez2Path.moveTo(7f, 9f);
        bez2Path.lineTo(10f, 9f);
        bez2Path.lineTo(10f, 8f);
        bez2Path.lineTo(7f, 8f);
        bez2Path.lineTo(7f, 9f);
        bez2Path.close();
        bez2Path.moveTo(7f, 11f);
        bez2Path.lineTo(9f, 11f);
        bez2Path.lineTo(9f, 10f);
        bez2Path.lineTo(7f, 10f);
        bez2Path.lineTo(7f, 11f);
        bez2Path.close();
        bez2Path.moveTo(10f, 11f);
        bez2Path.lineTo(15f, 11f);
        bez2Path.lineTo(15f, 10f);
        bez2Path.lineTo(10f, 10f);
        bez2Path.lineTo(10f, 11f);
        bez2Path.close();
        bez2Path.moveTo(11f, 9f);
        bez2Path.lineTo(12f, 9f);
        bez2Path.lineTo(12f, 8f);
        bez2Path.lineTo(11f, 8f);
        bez2Path.lineTo(11f, 9f);
        bez2Path.close();
        bez2Path.moveTo(13f, 13f);
        bez2Path.lineTo(14f, 13f);
        bez2Path.lineTo(14f, 12f);
        bez2Path.lineTo(13f, 12f);
        bez2Path.lineTo(13f, 13f);
        bez2Path.close();
        bez2Path.moveTo(16f, 11f);
        bez2Path.lineTo(17f, 11f);
        bez2Path.lineTo(17f, 10f);
        bez2Path.lineTo(16f, 10f);
        bez2Path.lineTo(16f, 11f);
        bez2Path.close();
        bez2Path.moveTo(10f, 17f);
        bez2Path.lineTo(12f, 17f);
        bez2Path.lineTo(12f, 16f);
        bez2Path.lineTo(10f, 16f);
        bez2Path.lineTo(10f, 17f);
        bez2Path.close();
        bez2Path.moveTo(10f, 7f);
        bez2Path.lineTo(12f, 7f);
        bez2Path.lineTo(12f, 6f);
        bez2Path.lineTo(10f, 6f);
        bez2Path.lineTo(10f, 7f);
        bez2Path.close();
        bez2Path.moveTo(7f, 7f);
        bez2Path.lineTo(9f, 7f);
        bez2Path.lineTo(9f, 6f);
        bez2Path.lineTo(7f, 6f);
        bez2Path.lineTo(7f, 7f);
        bez2Path.close();
        // The paint is reset and rebuilt before the second path, even though the values match the
        // first, so each draw step stands on its own if one of them is later given a different
        // colour or style.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bez2Path, paint);

        _canvas.restore();
    }

    /**
     * Draws a notes page shifted to the right together with a vertical splitter handle at x 3..6,
     * which runs the full height from y 2 to 22.
     */
    public static void drawNotesInSplitIconDark(Canvas _canvas, RectF _frame, ResizingBehavior _resizing, boolean isPressed) {
        Paint paint = CacheForNotesInSplitIconDark.getPaint();

        int parentColor = isPressed ? sk_baseIconColorTapped : sk_baseIconColor;

        _canvas.save();

        RectF resizedFrame = CacheForNotesInSplitIconDark.getResizedFrame();
        resizingBehaviorApply(_resizing, CacheForNotesInSplitIconDark.getOriginalFrame(), _frame, resizedFrame);
        float resizedFrameScaleX = resizedFrame.width() / 24f;
        float resizedFrameScaleY = resizedFrame.height() / 24f;
        _canvas.translate(resizedFrame.left, resizedFrame.top);
        _canvas.scale(resizedFrameScaleX, resizedFrameScaleY);
        RectF bezierRect = CacheForNotesInSplitIconDark.getBezierRect();
        bezierRect.set(7f, 3f, 7f + 13f, 3f + 18f); // ToX: 20 - 7 = 13, Y: 21 - 3 = 18
        Path bezierPath = CacheForNotesInSplitIconDark.getBezierPath();
        bezierPath.reset();
        bezierPath.moveTo(7f, 21f);
        bezierPath.lineTo(7f, 19f);
        bezierPath.lineTo(18f, 19f);
        bezierPath.lineTo(18f, 9f);
        bezierPath.lineTo(20f, 9f);
        bezierPath.lineTo(20f, 3f);
        bezierPath.lineTo(14f, 3f);
        bezierPath.lineTo(14f, 5f);
        bezierPath.lineTo(7f, 5f);
        bezierPath.lineTo(7f, 3f);
        bezierPath.lineTo(20f, 3f);
        bezierPath.lineTo(20f, 21f);
        bezierPath.lineTo(7f, 21f);
        bezierPath.close();
        bezierPath.moveTo(14f, 3f);
        bezierPath.lineTo(20f, 9f);
        bezierPath.lineTo(14f, 9f);
        bezierPath.lineTo(14f, 3f);
        bezierPath.close();
        bezierPath.moveTo(8f, 18f);
        bezierPath.lineTo(8f, 17f);
        bezierPath.lineTo(9f, 17f);
        bezierPath.lineTo(9f, 18f);
        bezierPath.lineTo(8f, 18f);
        bezierPath.close();
        bezierPath.moveTo(8f, 9f);
        bezierPath.lineTo(8f, 8f);
        bezierPath.lineTo(9f, 8f);
        bezierPath.lineTo(9f, 9f);
        bezierPath.lineTo(8f, 9f);
        bezierPath.close();
        bezierPath.moveTo(10f, 8f);
        bezierPath.lineTo(12f, 8f);
        bezierPath.lineTo(12f, 9f);
        bezierPath.lineTo(10f, 9f);
        bezierPath.lineTo(10f, 8f);
        bezierPath.close();
        bezierPath.moveTo(10f, 17f);
        bezierPath.lineTo(11f, 17f);
        bezierPath.lineTo(11f, 18f);
        bezierPath.lineTo(10f, 18f);
        bezierPath.lineTo(10f, 17f);
        bezierPath.close();
        bezierPath.moveTo(8f, 15f);
        bezierPath.lineTo(8f, 14f);
        bezierPath.lineTo(10f, 14f);
        bezierPath.lineTo(10f, 15f);
        bezierPath.lineTo(8f, 15f);
        bezierPath.close();
        bezierPath.moveTo(11f, 14f);
        bezierPath.lineTo(16f, 14f);
        bezierPath.lineTo(16f, 15f);
        bezierPath.lineTo(11f, 15f);
        bezierPath.lineTo(11f, 14f);
        bezierPath.close();
        bezierPath.moveTo(13f, 11f);
        bezierPath.lineTo(16f, 11f);
        bezierPath.lineTo(16f, 12f);
        bezierPath.lineTo(13f, 12f);
        bezierPath.lineTo(13f, 11f);
        bezierPath.close();
        bezierPath.moveTo(8f, 12f);
        bezierPath.lineTo(8f, 11f);
        bezierPath.lineTo(12f, 11f);
        bezierPath.lineTo(12f, 12f);
        bezierPath.lineTo(8f, 12f);
        bezierPath.close();
        // Under EVEN_ODD the triangle from (14,3) to (20,9) is cut out of the outer page outline,
        // leaving the folded corner transparent. The small rectangles sit in the page interior,
        // which the outline does not fill, so they render filled. Moving any of them onto the
        // border band would turn it into a gap.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        // Resets
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Fill fillColor
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bezierPath, paint);
        // The handle is drawn in the same canvas state as the page, so it shares the page's scale
        // and fitting.
        RectF bezier2Rect = CacheForNotesInSplitIconDark.getBezier2Rect();
        bezier2Rect.set(3f, 2f, 3f + 3f, 2f + 20f); // ToX: 6 - 3 = 3, ToY: 22 - 2 = 20
        Path bez2Path = CacheForNotesInSplitIconDark.getBezier2Path();
        bez2Path.reset();
        bez2Path.moveTo(5f, 9f);
        bez2Path.lineTo(6f, 9f);
        bez2Path.lineTo(6f, 15f);
        bez2Path.lineTo(5f, 15f);
        bez2Path.lineTo(5f, 22f);
        bez2Path.lineTo(4f, 22f);
        bez2Path.lineTo(4f, 15f);
        bez2Path.lineTo(3f, 15f);
        bez2Path.lineTo(3f, 9f);
        bez2Path.lineTo(4f, 9f);
        bez2Path.lineTo(4f, 2f);
        bez2Path.lineTo(5f, 2f);
        bez2Path.lineTo(5f, 9f);
        bez2Path.close();
        bez2Path.moveTo(4f, 10f);
        bez2Path.lineTo(4f, 14f);
        bez2Path.lineTo(5f, 14f);
        bez2Path.lineTo(5f, 10f);
        bez2Path.lineTo(4f, 10f);
        bez2Path.close();
        // The inner rectangle (4,10)-(5,14) lies inside the handle shape, so EVEN_ODD cuts it out
        // as a hollow slot. With the default winding rule, whether it stays hollow would depend on
        // the direction each subpath is drawn in.
        bez2Path.setFillType(Path.FillType.EVEN_ODD);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(parentColor);
        _canvas.drawPath(bez2Path, paint);

        _canvas.restore();
    }

    /**
     * Draws the notifications glyph into targetFrame, filled with the tapped color when tabState
     * is true and the base color otherwise. The canvas is saved here, but this method shows no
     * matching restore.
     */
    public static void drawNotificationsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tabState) {
        // This one Paint is shared by every call and is reset before use, so no state from an
        // earlier draw carries over.
        Paint cgPaint = CacheForNotificationsIconDark.getPaint();

        // Local Colors
        int notIconColor = tabState ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Page Drawing
        canvas.save();
        // Page2Rect is the cache's shared resizedFrame, overwritten on every call, so only one
        // notification icon draw may run at a time.
        RectF Page2Rect = CacheForNotificationsIconDark.getResizedFrame();
        // The source frame is always the cached 0,0,24,24 rectangle, so every coordinate below is
        // in 24-unit design space.
        resizingBehaviorApply(resizing, CacheForNotificationsIconDark.getOriginalFrame(), targetFrame, Page2Rect);
        // Maps the 24x24 design space onto Page2Rect. For a 48x48 target placed at (10, 10), the
        // canvas is translated by (10, 10) and scaled by 48 / 24 = 2, so design point (12, 12)
        // lands at (34, 34).
        unnamed.CompositeKeyUpdater.applyCanvasScale(Page2Rect, 24, canvas, unnamed.PathCommands.translateCanvasScale(canvas, Page2Rect.left, Page2Rect.top, Page2Rect, 24));

        {
            RectF oval = CacheForNotificationsIconDark.getBezier4Rect();
            // This rectangle is set to the glyph bounds, 3,1 to 21,22, but the path below is built
            // without reading it.
            oval.set(3, 1, 21, 22);
            // The cached path is used without an explicit reset here, so it must be cleared before
            // new segments are appended or the previous call's outline would be drawn again.
            Path oval2Path = CacheForNotificationsIconDark.getBezier4Path();

            //// Bezier Drawing
            unnamed.CompositeKeyUpdater.addHorizontalSegment(oval2Path, 6, 13, 17, 13);
            oval2Path.lineTo(17, 12);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 12, 6, 13);
            // Each moveTo starts the next 11x1 bar. The four bars run from y=12 to 13, 14 to 15,
            // 16 to 17 and 18 to 19, between x=6 and x=17.
            oval2Path.moveTo(6, 15);

            oval2Path.lineTo(17, 15);
            oval2Path.lineTo(17, 14);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 14, 6, 15);
            oval2Path.moveTo(6, 17);

            oval2Path.lineTo(17, 17);
            oval2Path.lineTo(17, 16);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 16, 6, 17);
            oval2Path.moveTo(6, 19);

            oval2Path.lineTo(17, 19);
            oval2Path.lineTo(17, 18);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 18, 6, 19);
            // This draws the page outline with a notch cut at the top right to leave room for the
            // badge circle.
            oval2Path.moveTo(13.51f, 2.42f);
            oval2Path.cubicTo(13.26f, 2.9f, 13.09f, 3.43f, 13.03f, 4);
            oval2Path.lineTo(5.5f, 4);
            oval2Path.cubicTo(5.22f, 4, 5, 4.22f, 5, 4.5f);
            oval2Path.lineTo(5, 19.5f);
            oval2Path.cubicTo(5, 19.78f, 5.22f, 20, 5.5f, 20);
            oval2Path.lineTo(17.5f, 20);
            oval2Path.cubicTo(17.78f, 20, 18, 19.78f, 18, 19.5f);
            oval2Path.cubicTo(18, 19.5f, 18, 13.07f, 18, 8.97f);
            oval2Path.cubicTo(18.73f, 8.89f, 19.42f, 8.63f, 20, 8.24f);
            oval2Path.cubicTo(20, 13.37f, 20, 21.25f, 20, 21.25f);
            oval2Path.cubicTo(20, 21.66f, 19.66f, 22, 19.25f, 22);
            oval2Path.lineTo(3.75f, 22);
            oval2Path.cubicTo(3.34f, 22, 3, 21.66f, 3, 21.25f);
            oval2Path.lineTo(3, 2.75f);
            oval2Path.cubicTo(3, 2.36f, 3.29f, 2.04f, 3.67f, 2);
            oval2Path.lineTo(13.76f, 2);
            oval2Path.cubicTo(13.67f, 2.13f, 13.59f, 2.27f, 13.51f, 2.42f);
            oval2Path.close();
            oval2Path.moveTo(13.03f, 5);
            oval2Path.cubicTo(13.26f, 7.09f, 14.91f, 8.74f, 17, 8.97f);
            oval2Path.cubicTo(17, 9.57f, 17, 11, 17, 11);
            oval2Path.lineTo(6, 11);
            unnamed.PathCommands.closeTrianglePath(oval2Path, 6, 5, 13.03f, 5);
            // Inner circle of the badge, centred at (17.5, 4.5) with radius 2.5.
            oval2Path.moveTo(17.5f, 2);
            oval2Path.cubicTo(16.54f, 2, 15.71f, 2.54f, 15.29f, 3.33f);
            oval2Path.cubicTo(15.1f, 3.68f, 15, 4.08f, 15, 4.5f);
            oval2Path.cubicTo(15, 5.88f, 16.12f, 7, 17.5f, 7);
            oval2Path.cubicTo(18.88f, 7, 20, 5.88f, 20, 4.5f);

            oval2Path.cubicTo(20, 3.12f, 18.88f, 2, 17.5f, 2);
            oval2Path.close();
            // Outer circle of the badge, radius 3.5, centred on the same point. Together with the
            // inner circle it forms a ring one unit wide.
            oval2Path.moveTo(21, 4.5f);
            oval2Path.cubicTo(21, 6.43f, 19.43f, 8, 17.5f, 8);
            oval2Path.cubicTo(15.57f, 8, 14, 6.43f, 14, 4.5f);
            oval2Path.cubicTo(14, 3.89f, 14.16f, 3.32f, 14.43f, 2.82f);
            oval2Path.cubicTo(15.03f, 1.73f, 16.18f, 1, 17.5f, 1);
            oval2Path.cubicTo(19.43f, 1, 21, 2.57f, 21, 4.5f);
            unnamed.VectorPaths2.resetPathPaint(oval2Path, cgPaint, Paint.ANTI_ALIAS_FLAG);

            cgPaint.setStyle(Paint.Style.FILL);
            unnamed.CompositeKeyUpdater.fillPathWithColor(cgPaint, notIconColor, canvas, oval2Path, cgPaint);
        }
    }

    /**
     * Draws the recents (clock) glyph. Scaling and color choice follow the same rules as the
     * notifications icon.
     */
    public static void drawRecentsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tabState) {
        Paint cgPaint = CacheForRecentsIconDark.getPaint();

        // Local Colors
        int recIconColor = tabState ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Page Drawing
        canvas.save();
        RectF Page2Rect = CacheForRecentsIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForRecentsIconDark.getOriginalFrame(), targetFrame, Page2Rect);
        unnamed.CompositeKeyUpdater.applyCanvasScale(Page2Rect, 24, canvas, unnamed.PathCommands.translateCanvasScale(canvas, Page2Rect.left, Page2Rect.top, Page2Rect, 24));

        {
            //// Bezier Drawing
            RectF bezierRect = CacheForRecentsIconDark.getBezierRect();
            bezierRect.set(2, 2, 22, 22);
            Path bezierPath = CacheForRecentsIconDark.getBezierPath();
            // The cached path is reused on every call, so it is cleared here before the outline is
            // rebuilt.
            bezierPath.reset();
            bezierPath.moveTo(12, 22);
            // This is the outer circle of radius 10 centred at (12, 12), drawn as four cubic
            // quarter arcs.
            bezierPath.cubicTo(17.52f, 22, 22, 17.52f, 22, 12);
            bezierPath.cubicTo(22, 6.48f, 17.52f, 2, 12, 2);
            bezierPath.cubicTo(6.48f, 2, 2, 6.48f, 2, 12);
            bezierPath.cubicTo(2, 17.52f, 6.48f, 22, 12, 22);

            // The following rings are very close in size: radius 10, roughly 8.5 and roughly 7.5.
            // Under the even-odd fill, every other band between them is left as a hole.
            unnamed.CompositeKeyUpdater.appendArcSegment(bezierPath, 12, 22, 12.18f, 20.5f);
            bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12.18f);
            bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12.18f, 3.5f);
            bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12.18f);
            bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12.18f, 20.5f);

            unnamed.CompositeKeyUpdater.appendArcSegment(bezierPath, 12.18f, 20.5f, 12.16f, 19.5f);
            bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
            bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
            bezierPath.cubicTo(7.86f, 4.5f, 4.5f, 7.86f, 4.5f, 12.16f);
            bezierPath.cubicTo(4.5f, 16.14f, 7.86f, 19.5f, 12.16f, 19.5f);

            unnamed.CompositeKeyUpdater.appendArcSegment(bezierPath, 12.16f, 19.5f, 12, 12.42f);
            // The clock hands form an L shape: a vertical bar from y=7 to 13.42, one unit wide,
            // joined to a horizontal bar reaching left to x=7.
            bezierPath.lineTo(12, 7);
            bezierPath.cubicTo(12, 6.22f, 13, 6.22f, 13, 7);
            bezierPath.lineTo(13, 13.42f);
            bezierPath.lineTo(7, 13.42f);
            unnamed.PathCommands.closeTrianglePath(bezierPath, 7, 12.42f, 12, 12.42f);

            cgPaint.reset();
            cgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // EVEN_ODD is required here. Under the default nonzero winding the nested circles
            // would fill solid, and the rings would not show.
            bezierPath.setFillType(Path.FillType.EVEN_ODD);

            cgPaint.setStyle(Paint.Style.FILL);
            unnamed.CompositeKeyUpdater.fillPathWithColor(cgPaint, recIconColor, canvas, bezierPath, cgPaint);
        }
    }

    /// A collection of cached objects used to reduce the number of allocations.
    public static class CacheForRecentsIconDark {
        private static Paint paint = new Paint();
        public static Paint getPaint() {
            return paint;
        }
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        private static RectF resizedFrame = new RectF();
        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private static RectF bezierRect = new RectF();
        public static RectF getBezierRect() {
            return bezierRect;
        }

        private static Path bezierPath = new Path();
        public static Path getBezierPath() {
            return bezierPath;
        }

        private CacheForRecentsIconDark() {
        }
    }

    /**
     * Draws the recommended glyph, a page with a thumbs-up shape overlapping its right side. It
     * uses the same resize and color rules as the other icons.
     */
    public static void drawRecommendedIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tabState) {
        Paint cgPaint = CacheForRecommendedIconDark.getPaint();

        // Local Colors
        int rncIconColor = tabState ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Page Drawing
        canvas.save();
        RectF Page2Rect = CacheForRecommendedIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForRecommendedIconDark.getOriginalFrame(), targetFrame, Page2Rect);
        unnamed.CompositeKeyUpdater.applyCanvasScale(Page2Rect, 24, canvas, unnamed.PathCommands.translateCanvasScale(canvas, Page2Rect.left, Page2Rect.top, Page2Rect, 24));

        //// RNC Icon Drawing
        {
            RectF rectangle15Rect = CacheForRecommendedIconDark.getRectangleRect();
            // This rectangle is set to 0,0 to 24,24, but nothing below reads it.
            rectangle15Rect.set(0, 0, 24, 24);

            RectF rectangle3Rect = CacheForRecommendedIconDark.getBezierRect();
            // The bounds reach x=23 because the thumb extends past the 22-unit edge of the page.
            rectangle3Rect.set(2, 2, 23, 22);
            // This cached path is not reset in the visible steps before new segments are appended.
            Path rectangle3Path = CacheForRecommendedIconDark.getBezierPath();

            unnamed.CompositeKeyUpdater.addHorizontalSegment(rectangle3Path, 7, 20, 2, 20);
            rectangle3Path.lineTo(2, 2);
            rectangle3Path.lineTo(16, 2);
            rectangle3Path.lineTo(16, 8.87f);
            rectangle3Path.cubicTo(15.61f, 9.25f, 15.12f, 9.63f, 14.67f, 9.93f);
            rectangle3Path.cubicTo(14.44f, 10.08f, 14.22f, 10.25f, 14, 10.42f);
            rectangle3Path.lineTo(14, 4);
            rectangle3Path.lineTo(5, 4);
            rectangle3Path.lineTo(5, 18);
            rectangle3Path.lineTo(6, 18);
            rectangle3Path.lineTo(6, 20);
            rectangle3Path.lineTo(7, 20);
            rectangle3Path.lineTo(7, 13);
            rectangle3Path.lineTo(9, 13);
            rectangle3Path.lineTo(9, 22);
            unnamed.PathCommands.closeTrianglePath(rectangle3Path, 7, 22, 7, 20);
            rectangle3Path.moveTo(9, 21);
            rectangle3Path.lineTo(9, 13);
            rectangle3Path.lineTo(11, 13);
            unnamed.PathCommands.closeTrianglePath(rectangle3Path, 11, 21, 9, 21);
            // This small circle of radius 0.5 at (9.5, 19.5) marks a dot on the cuff.
            rectangle3Path.moveTo(9, 19.5f);
            rectangle3Path.cubicTo(9, 19.77f, 9.22f, 20, 9.5f, 20);
            rectangle3Path.cubicTo(9.77f, 20, 10, 19.78f, 10, 19.5f);
            rectangle3Path.cubicTo(10, 19.23f, 9.78f, 19, 9.5f, 19);
            rectangle3Path.cubicTo(9.23f, 19, 9, 19.22f, 9, 19.5f);
            rectangle3Path.close();
            // This is the thumbs-up outline. It starts at (12, 13.59) and is closed back at that
            // same point.
            rectangle3Path.moveTo(12, 13.59f);
            rectangle3Path.cubicTo(12, 13.59f, 12.33f, 12.8f, 12.92f, 12.36f);
            rectangle3Path.cubicTo(13.51f, 11.92f, 13.86f, 11.74f, 14.65f, 11.25f);
            rectangle3Path.cubicTo(15.68f, 10.61f, 17.04f, 9.32f, 17.46f, 8.41f);
            rectangle3Path.cubicTo(17.5f, 8.1f, 17.52f, 6.88f, 17.5f, 6.02f);
            rectangle3Path.cubicTo(18.22f, 5.89f, 19.1f, 6.35f, 19.5f, 7.08f);
            rectangle3Path.cubicTo(19.87f, 7.61f, 19.87f, 8.24f, 19.71f, 9.23f);
            rectangle3Path.cubicTo(19.55f, 9.54f, 19.35f, 10.12f, 19.33f, 10.22f);
            rectangle3Path.cubicTo(19.28f, 10.51f, 19.32f, 10.91f, 19.33f, 11.13f);
            rectangle3Path.cubicTo(19.35f, 11.61f, 19.86f, 12.03f, 20.36f, 12.03f);
            rectangle3Path.lineTo(22.71f, 12.03f);
            rectangle3Path.cubicTo(23.06f, 12.59f, 23.06f, 13.43f, 22.87f, 13.57f);
            rectangle3Path.cubicTo(22.5f, 13.82f, 22.37f, 14.3f, 22.57f, 14.7f);
            rectangle3Path.cubicTo(22.94f, 15.44f, 22.73f, 15.9f, 21.89f, 16.4f);
            rectangle3Path.cubicTo(21.45f, 16.66f, 21.31f, 17.22f, 21.59f, 17.65f);
            rectangle3Path.cubicTo(21.9f, 18.14f, 21.55f, 18.88f, 21.14f, 19.28f);
            rectangle3Path.cubicTo(20.78f, 19.63f, 20.62f, 19.81f, 20.73f, 20.4f);
            rectangle3Path.cubicTo(20.84f, 20.98f, 20.14f, 22, 19.87f, 22);
            rectangle3Path.cubicTo(13.48f, 22, 13.34f, 21.97f, 12.62f, 21.64f);
            rectangle3Path.cubicTo(12.54f, 21.6f, 12.26f, 21.46f, 12, 21.32f);
            unnamed.CompositeKeyUpdater.strokeClosedOutline(rectangle3Path, 12, 13.59f, cgPaint, Paint.ANTI_ALIAS_FLAG);

            // EVEN_ODD lets the overlapping sub-paths, such as the dot inside the cuff, cut holes
            // instead of merging into one solid shape.
            rectangle3Path.setFillType(Path.FillType.EVEN_ODD);
            cgPaint.setStyle(Paint.Style.FILL);
            unnamed.CompositeKeyUpdater.fillPathWithColor(cgPaint, rncIconColor, canvas, rectangle3Path, cgPaint);
        }
    }

    /// A collection of cached objects used to reduce the number of allocations.
    public static class CacheForRecommendedIconDark {
        private static Paint paint = new Paint();
        public static Paint getPaint() {
            return paint;
        }
        /**
         * Every icon is designed in a 24 by 24 space. The resized frame is a separate object so
         * this reference size is never changed. Mutating it would distort every later draw of the
         * icon.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        private static RectF resizedFrame = new RectF();
        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private static RectF rectangleRect = new RectF();
        public static RectF getRectangleRect() {
            return rectangleRect;
        }

        private static RectF bezierRect = new RectF();
        public static RectF getBezierRect() {
            return bezierRect;
        }

        private static Path bezierPath = new Path();
        public static Path getBezierPath() {
            return bezierPath;
        }

        private CacheForRecommendedIconDark() {
        }
    }

    /// A collection of cached objects used to reduce the number of allocations.
    public static class CacheForNotificationsIconDark {
        private static Paint paint = new Paint();
        public static Paint getPaint() {
            return paint;
        }
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        public static RectF getOriginalFrame() {
            return originalFrame;
        }

        private static RectF resizedFrame = new RectF();
        public static RectF getResizedFrame() {
            return resizedFrame;
        }

        private static RectF bezier4Rect = new RectF();
        public static RectF getBezier4Rect() {
            return bezier4Rect;
        }

        private static Path bezier4Path = new Path();
        public static Path getBezier4Path() {
            return bezier4Path;
        }

        private CacheForNotificationsIconDark() {
        }
    }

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
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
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
				VectorPaths2.resetPathPaint(bezierPath, paint, Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				// also restores the canvas saved above
				CompositeKeyUpdater.drawPathWithColorAndRestore(paint, argb, canvas, bezierPath, paint);
			}
		}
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
         * This is the icon's design frame, 24 by 24 units. Writing to this instance changes the
         * reference size for every later user of this cache.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);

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
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);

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

	/** Cache */
	public static class CacheForStorageOptionsIconDark {
		private static Paint paint = new Paint();
		/**
		 * This is the design-space frame that every path coordinate in this icon refers to.
		 * Changing its size without changing the 24f scale arguments would misplace the artwork.
		 */
		private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
		/**
		 * Receives the fitted target frame on every call. The caller owns nothing here, and the
		 * contents are only valid until the next draw of this icon.
		 */
		private static RectF resizedFrame = new RectF();
		private static RectF bezier2Rect = new RectF();
		private static Path bezier2Path = new Path();

		private CacheForStorageOptionsIconDark() {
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

		public static RectF getBezier2Rect() {
			return bezier2Rect;
		}

		public static Path getBezier2Path() {
			return bezier2Path;
		}
	}

	/**
	 * Holds the cache for the sync icon. It keeps two paths because the icon is built from two
	 * separately drawn arrows.
	 */
	public static class CacheForSyncSettingsIconDark {
		private static Paint paint = new Paint();
		private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
		private static RectF resizedFrame = new RectF();
		private static RectF bezier5Rect = new RectF();
		private static Path bezier5Path = new Path();
		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForSyncSettingsIconDark() {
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

		public static RectF getBezier5Rect() {
			return bezier5Rect;
		}

		public static Path getBezier5Path() {
			return bezier5Path;
		}

		public static RectF getBezierRect() {
			return bezierRect;
		}

		public static Path getBezierPath() {
			return bezierPath;
		}
	}

	/**
	 * Holds the cache for the store-home tab icon. Outline, inner cutout and star all share a
	 * single path.
	 */
	public static class CacheForTabStoreHomeIconDark2 {
		private static Paint paint = new Paint();
		private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
		private static RectF resizedFrame = new RectF();
		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForTabStoreHomeIconDark2() {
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
	}

	/** Drawing Methods */
	public static void drawStorageOptionsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {

		Paint stylePaint = CacheForStorageOptionsIconDark.getPaint();
		
		// The flag only chooses between two fixed colors. No blending or alpha change is applied.
		int selectedColor = inactive ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save();
		RectF resizedFrame = CacheForStorageOptionsIconDark.getResizedFrame();
		// Fits the 24 by 24 original frame into targetFrame according to resizing, and writes the
		// result into the cached resizedFrame.
		resizingBehaviorApply(resizing, CacheForStorageOptionsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		// Maps design units to target pixels. For example, a 48 by 48 resizedFrame gives a factor
		// of 48 / 24 = 2, so the point (5, 2) lands at (10, 4) plus the frame origin.
		CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		//// bezier2 Drawing
		RectF bezier2Rect = CacheForStorageOptionsIconDark.getBezier2Rect();
		// Records the artwork bounds in design units, from (5, 2) to (20, 22). Drawing does not
		// read this rectangle.
		bezier2Rect.set(5f, 2f, 20f, 22f);
		Path bezier2Path = CacheForStorageOptionsIconDark.getBezier2Path();
		// The path is cached and static, so it starts from the previous call's contents unless it
		// is cleared first. The sync icon calls reset() explicitly for this reason.
		CompositeKeyUpdater.addLineSegment(bezier2Path, 19, 4, 17, 4);
		bezier2Path.lineTo(17f, 8f);
		PathCommands.closeTrianglePath(bezier2Path, 19, 8, 19, 4);
		// Each moveTo begins a new subpath. The small rectangles are drawn as separate subpaths on
		// top of the outer outline.
		bezier2Path.moveTo(16f, 4f);
		bezier2Path.lineTo(14f, 4f);
		bezier2Path.cubicTo(14f, 4f, 14f, 5.44f, 14f, 6.59f);
		bezier2Path.cubicTo(14f, 6.66f, 14f, 6.73f, 14f, 6.8f);
		bezier2Path.cubicTo(14f, 7.47f, 14f, 8f, 14f, 8f);
		bezier2Path.lineTo(16f, 8f);
		bezier2Path.cubicTo(16f, 8f, 16f, 7.85f, 16f, 7.6f);
		bezier2Path.lineTo(16f, 7.53f);
		bezier2Path.cubicTo(16f, 6.47f, 16f, 4f, 16f, 4f);
		VectorPaths2.closePathLine(bezier2Path, 13f, 4f, 11f, 4f);
		bezier2Path.cubicTo(11f, 4f, 11f, 4.52f, 11f, 5.18f);
		bezier2Path.cubicTo(11f, 5.31f, 11f, 5.45f, 11f, 5.6f);
		bezier2Path.cubicTo(11f, 6.71f, 11f, 8f, 11f, 8f);
		bezier2Path.lineTo(13f, 8f);
		bezier2Path.cubicTo(13f, 8f, 13f, 7.25f, 13f, 6.4f);
		bezier2Path.lineTo(13f, 6.12f);
		bezier2Path.cubicTo(13f, 5.08f, 13f, 4f, 13f, 4f);
		VectorPaths2.closePathLine(bezier2Path, 10f, 5f, 8f, 5f);
		bezier2Path.lineTo(8f, 9f);
		bezier2Path.lineTo(10f, 9f);
		bezier2Path.cubicTo(10f, 9f, 10f, 6.01f, 10f, 5.2f);
		bezier2Path.cubicTo(10f, 5.07f, 10f, 5f, 10f, 5f);
		VectorPaths2.closePathLine(bezier2Path, 19f, 11f, 6f, 11f);
		bezier2Path.lineTo(6f, 12f);
		PathCommands.closeTrianglePath(bezier2Path, 19, 12, 19, 11);
		// This subpath is the outer body with the clipped top-left corner, traced from (20, 3)
		// down and around back to (19, 2).
		bezier2Path.moveTo(20f, 3f);
		bezier2Path.lineTo(20f, 21f);
		bezier2Path.cubicTo(20f, 21.55f, 19.55f, 22f, 19f, 22f);
		bezier2Path.lineTo(6f, 22f);
		bezier2Path.cubicTo(5.45f, 22f, 5f, 21.55f, 5f, 21f);
		bezier2Path.lineTo(5f, 6f);
		bezier2Path.cubicTo(5f, 6f, 5.16f, 5.84f, 5.43f, 5.57f);
		bezier2Path.cubicTo(5.56f, 5.44f, 5.73f, 5.27f, 5.91f, 5.09f);
		bezier2Path.cubicTo(6.23f, 4.77f, 6.62f, 4.38f, 7f, 4f);
		bezier2Path.cubicTo(7.16f, 3.84f, 7.32f, 3.68f, 7.48f, 3.52f);
		bezier2Path.cubicTo(8.3f, 2.7f, 9f, 2f, 9f, 2f);
		bezier2Path.lineTo(19f, 2f);
		bezier2Path.cubicTo(19.55f, 2f, 20f, 2.45f, 20f, 3f);
		// The shared Paint keeps whatever the last icon set on it, including a shader, so its
		// state is re-established here before the fill.
		VectorPaths2.resetPathPaint(bezier2Path, stylePaint, Paint.ANTI_ALIAS_FLAG);
		stylePaint.setStyle(Style.FILL);
		CompositeKeyUpdater.fillPathWithColor(stylePaint, selectedColor, canvas, bezier2Path, stylePaint);
	}

	/**
	 * Draws a solid cart outline with wheels, then a gradient-filled basket over it.
	 */
	public static void drawStoreIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {

		Paint stylePaint = CacheForStoreIconDark.getPaint();
		
		int selectedColor = inactive ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save();
		RectF resizedFrame = CacheForStoreIconDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForStoreIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		//// bezier2 Drawing
		RectF bezier2Rect = CacheForStoreIconDark.getBezier2Rect();
		// The bounds run from x = 2 to 21.78 and from y = 5 to 20.5 in design units.
		bezier2Rect.set(2f, 5f, 21.78f, 20.5f);
		Path bezier2Path = CacheForStoreIconDark.getBezier2Path();
		CompositeKeyUpdater.addLineSegment(bezier2Path, 20.67f, 10, 19, 15);
		bezier2Path.lineTo(10f, 15f);
		bezier2Path.lineTo(5.23f, 5.46f);
		bezier2Path.cubicTo(5.1f, 5.2f, 4.78f, 5f, 4.51f, 5f);
		bezier2Path.lineTo(2.66f, 5f);
		bezier2Path.cubicTo(2.11f, 5f, 1.85f, 5.4f, 2.09f, 5.9f);
		bezier2Path.lineTo(2.21f, 6.17f);
		bezier2Path.cubicTo(2.45f, 6.67f, 3.1f, 7.07f, 3.64f, 7.07f);
		bezier2Path.lineTo(3.6f, 7.07f);
		bezier2Path.cubicTo(4.15f, 7.07f, 4.78f, 7.47f, 5.01f, 7.99f);
		bezier2Path.lineTo(8.59f, 16.08f);
		bezier2Path.cubicTo(8.82f, 16.59f, 9.44f, 17f, 10.01f, 17f);
		bezier2Path.lineTo(18.93f, 17f);
		bezier2Path.cubicTo(19.49f, 17f, 20.05f, 16.57f, 20.19f, 16.04f);
		bezier2Path.lineTo(21.75f, 9.96f);
		bezier2Path.cubicTo(21.89f, 9.43f, 21.55f, 9f, 21f, 9f);
		bezier2Path.cubicTo(21f, 9f, 21f, 9f, 20.99f, 9f);
		bezier2Path.lineTo(11.51f, 9f);
		bezier2Path.cubicTo(11.22f, 9f, 11f, 9.22f, 11f, 9.5f);
		bezier2Path.cubicTo(11f, 9.77f, 11.23f, 10f, 11.51f, 10f);
		// The wheels follow as closed circles of radius 1.25, centred at (10.25, 19.25) and
		// (18.25, 19.25).
		CompositeKeyUpdater.appendCurveClosed(bezier2Path, 20.67f, 10, 10.25f, 20.5f);
		bezier2Path.cubicTo(9.56f, 20.5f, 9f, 19.94f, 9f, 19.25f);
		bezier2Path.cubicTo(9f, 18.56f, 9.56f, 18f, 10.25f, 18f);
		bezier2Path.cubicTo(10.94f, 18f, 11.5f, 18.56f, 11.5f, 19.25f);
		bezier2Path.cubicTo(11.5f, 19.94f, 10.94f, 20.5f, 10.25f, 20.5f);
		bezier2Path.close();
		bezier2Path.moveTo(18.25f, 20.5f);
		bezier2Path.cubicTo(17.56f, 20.5f, 17f, 19.94f, 17f, 19.25f);
		bezier2Path.cubicTo(17f, 18.56f, 17.56f, 18f, 18.25f, 18f);
		bezier2Path.cubicTo(18.94f, 18f, 19.5f, 18.56f, 19.5f, 19.25f);
		bezier2Path.cubicTo(19.5f, 19.94f, 18.94f, 20.5f, 18.25f, 20.5f);
		VectorPaths2.resetPathPaint(bezier2Path, stylePaint, Paint.ANTI_ALIAS_FLAG);
		// Even-odd filling keeps overlapping subpaths from filling solid, so enclosed regions show
		// through.
		bezier2Path.setFillType(FillType.EVEN_ODD);
		stylePaint.setStyle(Style.FILL);
		stylePaint.setColor(selectedColor);
		canvas.drawPath(bezier2Path, stylePaint);

		//// bezier3 Drawing
		RectF bezier3Rect = CacheForStoreIconDark.getBezier3Rect();
		bezier3Rect.set(7.5f, 10f, 20.67f, 15f);
		Path bezier3Path = CacheForStoreIconDark.getBezier3Path();
		CompositeKeyUpdater.addLineSegment(bezier3Path, 7.5f, 10, 20.67f, 10);
		bezier3Path.lineTo(19f, 15f);
		PathCommands.closeTrianglePath(bezier3Path, 10, 15, 7.5f, 10);
		CompositeKeyUpdater.applyPaintStyle(stylePaint, Paint.ANTI_ALIAS_FLAG, bezier3Path, FillType.EVEN_ODD, Style.FILL);
		// The shader is set after the solid color and stays on the shared Paint after this call.
		// Any later user of the Paint has to reset it.
		stylePaint.setShader(CacheForStoreIconDark.getBezier3Gradient() //
				.get(sk_iconGradient, 20.67f, 15f, 7.68f, 10.07f));
		canvas.drawPath(bezier3Path, stylePaint);

		// This restore pairs with the save above, so the caller's canvas transform is left
		// unchanged.
		canvas.restore();
	}

	/**
	 * Draws the same artwork as drawStoreIconDark, but the inactive color is
	 * sk_baseIconColorActive rather than the tapped color.
	 */
	public static void drawStoreIconTabBarDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {

		Paint stylePaint = CacheForStoreIconTabBarDark.getPaint();
		
		int selectedColor = inactive ? sk_baseIconColorActive : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save();
		RectF resizedFrame = CacheForStoreIconTabBarDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForStoreIconTabBarDark.getOriginalFrame(), targetFrame, resizedFrame);
		CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		//// bezier2 Drawing
		RectF bezier2Rect = CacheForStoreIconTabBarDark.getBezier2Rect();
		bezier2Rect.set(2f, 5f, 21.78f, 20.5f);
		Path bezier2Path = CacheForStoreIconTabBarDark.getBezier2Path();
		CompositeKeyUpdater.addLineSegment(bezier2Path, 20.67f, 10, 19, 15);
		bezier2Path.lineTo(10f, 15f);
		bezier2Path.lineTo(5.23f, 5.46f);
		bezier2Path.cubicTo(5.1f, 5.2f, 4.78f, 5f, 4.51f, 5f);
		bezier2Path.lineTo(2.66f, 5f);
		bezier2Path.cubicTo(2.11f, 5f, 1.85f, 5.4f, 2.09f, 5.9f);
		bezier2Path.lineTo(2.21f, 6.17f);
		bezier2Path.cubicTo(2.45f, 6.67f, 3.1f, 7.07f, 3.64f, 7.07f);
		bezier2Path.lineTo(3.6f, 7.07f);
		bezier2Path.cubicTo(4.15f, 7.07f, 4.78f, 7.47f, 5.01f, 7.99f);
		bezier2Path.lineTo(8.59f, 16.08f);
		bezier2Path.cubicTo(8.82f, 16.59f, 9.44f, 17f, 10.01f, 17f);
		bezier2Path.lineTo(18.93f, 17f);
		bezier2Path.cubicTo(19.49f, 17f, 20.05f, 16.57f, 20.19f, 16.04f);
		bezier2Path.lineTo(21.75f, 9.96f);
		bezier2Path.cubicTo(21.89f, 9.43f, 21.55f, 9f, 21f, 9f);
		bezier2Path.cubicTo(21f, 9f, 21f, 9f, 20.99f, 9f);
		bezier2Path.lineTo(11.51f, 9f);
		bezier2Path.cubicTo(11.22f, 9f, 11f, 9.22f, 11f, 9.5f);
		bezier2Path.cubicTo(11f, 9.77f, 11.23f, 10f, 11.51f, 10f);
		CompositeKeyUpdater.appendCurveClosed(bezier2Path, 20.67f, 10, 10.25f, 20.5f);
		bezier2Path.cubicTo(9.56f, 20.5f, 9f, 19.94f, 9f, 19.25f);
		bezier2Path.cubicTo(9f, 18.56f, 9.56f, 18f, 10.25f, 18f);
		bezier2Path.cubicTo(10.94f, 18f, 11.5f, 18.56f, 11.5f, 19.25f);
		bezier2Path.cubicTo(11.5f, 19.94f, 10.94f, 20.5f, 10.25f, 20.5f);
		bezier2Path.close();
		bezier2Path.moveTo(18.25f, 20.5f);
		bezier2Path.cubicTo(17.56f, 20.5f, 17f, 19.94f, 17f, 19.25f);
		bezier2Path.cubicTo(17f, 18.56f, 17.56f, 18f, 18.25f, 18f);
		bezier2Path.cubicTo(18.94f, 18f, 19.5f, 18.56f, 19.5f, 19.25f);
		bezier2Path.cubicTo(19.5f, 19.94f, 18.94f, 20.5f, 18.25f, 20.5f);
		VectorPaths2.resetPathPaint(bezier2Path, stylePaint, Paint.ANTI_ALIAS_FLAG);
		bezier2Path.setFillType(FillType.EVEN_ODD);
		stylePaint.setStyle(Style.FILL);
		stylePaint.setColor(selectedColor);
		canvas.drawPath(bezier2Path, stylePaint);

		//// bezier3 Drawing
		RectF bezier3Rect = CacheForStoreIconTabBarDark.getBezier3Rect();
		bezier3Rect.set(7.5f, 10f, 20.67f, 15f);
		Path bezier3Path = CacheForStoreIconTabBarDark.getBezier3Path();
		CompositeKeyUpdater.addLineSegment(bezier3Path, 7.5f, 10, 20.67f, 10);
		bezier3Path.lineTo(19f, 15f);
		PathCommands.closeTrianglePath(bezier3Path, 10, 15, 7.5f, 10);
		CompositeKeyUpdater.applyPaintStyle(stylePaint, Paint.ANTI_ALIAS_FLAG, bezier3Path, FillType.EVEN_ODD, Style.FILL);
		stylePaint.setShader(CacheForStoreIconTabBarDark.getBezier3Gradient() //
				.get(sk_iconGradient, 20.67f, 15f, 7.68f, 10.07f));
		canvas.drawPath(bezier3Path, stylePaint);

		canvas.restore();
	}

	/**
	 * Draws two curved arrows, each filled in selectedColor.
	 */
	public static void drawSyncSettingsIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {

		Paint stylePaint = CacheForSyncSettingsIconDark.getPaint();
		
		int selectedColor = inactive ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save();
		RectF resizedFrame = CacheForSyncSettingsIconDark.getResizedFrame();
		resizingBehaviorApply(resizing, CacheForSyncSettingsIconDark.getOriginalFrame(), targetFrame, resizedFrame);
		CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));

		//// bezier5 Drawing
		RectF bezier5Rect = CacheForSyncSettingsIconDark.getBezier5Rect();
		bezier5Rect.set(3f, 1f, 16f, 18.4f);
		Path bezier5Path = CacheForSyncSettingsIconDark.getBezier5Path();
		// Clears the cached path so that geometry from the previous call is not appended twice.
		bezier5Path.reset();
		bezier5Path.moveTo(11f, 1f);
		bezier5Path.cubicTo(11f, 1f, 16f, 6f, 16f, 6f);
		bezier5Path.lineTo(11f, 11f);
		bezier5Path.lineTo(11f, 6.5f);
		bezier5Path.cubicTo(7.69f, 6.5f, 5f, 9.19f, 5f, 12.5f);
		bezier5Path.cubicTo(5f, 14.28f, 5.78f, 15.89f, 7.01f, 16.99f);
		// The arc ends at (5.6, 18.4), which sets the bottom of the recorded bounds at 18.4.
		bezier5Path.cubicTo(6.5f, 17.5f, 6.03f, 17.97f, 5.6f, 18.4f);
		bezier5Path.cubicTo(4f, 16.94f, 3f, 14.84f, 3f, 12.5f);
		bezier5Path.cubicTo(3f, 8.08f, 6.58f, 4.5f, 11f, 4.5f);
		CompositeKeyUpdater.strokeOrFill(bezier5Path, 11f, 1f, stylePaint, Paint.ANTI_ALIAS_FLAG);
		stylePaint.setStyle(Style.FILL);
		stylePaint.setColor(selectedColor);
		canvas.drawPath(bezier5Path, stylePaint);

		//// bezier Drawing
		RectF bezierRect = CacheForSyncSettingsIconDark.getBezierRect();
		// The second arrow mirrors the first and is offset to the lower right, within (8, 5.32) to
		// (21, 22.5).
		bezierRect.set(8f, 5.32f, 21f, 22.5f);
		Path bezierPath = CacheForSyncSettingsIconDark.getBezierPath();
		bezierPath.reset();
		bezierPath.moveTo(21f, 11f);
		bezierPath.cubicTo(21f, 15.42f, 17.42f, 19f, 13f, 19f);
		bezierPath.lineTo(13f, 22.5f);
		bezierPath.lineTo(8f, 17.5f);
		bezierPath.lineTo(13f, 12.5f);
		bezierPath.lineTo(13f, 17f);
		bezierPath.cubicTo(16.31f, 17f, 19f, 14.31f, 19f, 11f);
		bezierPath.cubicTo(19f, 9.33f, 18.32f, 7.82f, 17.22f, 6.73f);
		bezierPath.cubicTo(17.7f, 6.25f, 18.18f, 5.77f, 18.63f, 5.32f);
		bezierPath.cubicTo(20.09f, 6.77f, 21f, 8.78f, 21f, 11f);
		bezierPath.close();
		// reset() also clears the flags, so anti-aliasing must be set again after it and not
		// before.
		stylePaint.reset();
		stylePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		stylePaint.setStyle(Style.FILL);
		stylePaint.setColor(selectedColor);
		canvas.drawPath(bezierPath, stylePaint);
		// This restore pairs with the earlier save and undoes the frame transform.
		canvas.restore();
	}

	/**
	 * Draws a page outline with a star. The inactive color is sk_baseIconColorActive.
	 */
	public static void drawTabStoreHomeIconDark2(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean inactive) {
	
	    Paint stylePaint = CacheForTabStoreHomeIconDark2.getPaint();
	    
	    //// Actual Color
	    int selectedColor = inactive ? sk_baseIconColorActive : sk_baseIconColor;
	
	    //// Resize to Target Frame
	    canvas.save();
	    RectF resizedFrame = CacheForTabStoreHomeIconDark2.getResizedFrame();
	    resizingBehaviorApply(resizing, CacheForTabStoreHomeIconDark2.getOriginalFrame(), targetFrame, resizedFrame);
	    CompositeKeyUpdater.applyFrameTransform(resizedFrame, 24f, canvas, PathCommands.translateCanvasScale(canvas, resizedFrame.left, resizedFrame.top, resizedFrame, 24f));
	
	    //// bezier Drawing
	    RectF bezierRect = CacheForTabStoreHomeIconDark2.getBezierRect();
	    // The outer page spans 16 by 20 design units, from (4, 2) to (20, 22).
	    bezierRect.set(4.0f, 2.0f, 20.0f, 22.0f);
	    Path bezierPath = CacheForTabStoreHomeIconDark2.getBezierPath();
	    CompositeKeyUpdater.addLineSegment(bezierPath, 4, 2, 20, 2);
	    bezierPath.lineTo(20.0f, 22.0f);
	    PathCommands.closeTrianglePath(bezierPath, 4, 22, 4, 2);
	    // The inner rectangle from (7, 4) to (18, 20) becomes a hole under even-odd filling, which
	    // leaves a 3-unit left margin and a 2-unit border elsewhere.
	    bezierPath.moveTo(7.0f, 4.0f);
	    bezierPath.lineTo(7.0f, 20.0f);
	    bezierPath.lineTo(18.0f, 20.0f);
	    PathCommands.closeTrianglePath(bezierPath, 18, 4, 7, 4);
	    // The star sits inside the hole, so even-odd filling makes it solid again.
	    bezierPath.moveTo(12.5f, 13.75f);
	    bezierPath.lineTo(9.85f, 15.14f);
	    bezierPath.lineTo(10.36f, 12.2f);
	    bezierPath.lineTo(8.22f, 10.11f);
	    bezierPath.lineTo(11.18f, 9.68f);
	    bezierPath.lineTo(12.5f, 7.0f);
	    bezierPath.lineTo(13.82f, 9.68f);
	    bezierPath.lineTo(16.78f, 10.11f);
	    bezierPath.lineTo(14.64f, 12.2f);
	    PathCommands.closeTrianglePath(bezierPath, 15.15f, 15.14f, 12.5f, 13.75f);
	    stylePaint.reset();
	    stylePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	    // The fill type must be set before the path is drawn, because the Paint carries no fill
	    // rule.
	    bezierPath.setFillType(FillType.EVEN_ODD);
	    stylePaint.setStyle(Style.FILL);
	    CompositeKeyUpdater.fillPathWithColor(stylePaint, selectedColor, canvas, bezierPath, stylePaint);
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
        CompositeKeyUpdater.scaleCanvas(resizedFrame, 24.0f, canvas, resizedScale);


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
        CompositeKeyUpdater.lineToCloseAndResetPaint(bezierPath, 12.24f, 3.86f, paint, Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        CompositeKeyUpdater.drawPathAndRestore(paint, baseIconColor, canvas, bezierPath, paint);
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
            CompositeKeyUpdater.drawPathAndRestore(paint, sk_baseIconColor, canvas, ovalPath, paint);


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
            CompositeKeyUpdater.drawPathAndRestore(paint, sk_baseIconColor, canvas, oval2Path, paint);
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
        CompositeKeyUpdater.scaleCanvas(resizedFrame, 24.0f, canvas, resizedScale);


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
        CompositeKeyUpdater.drawPathWithColor(paint, sk_iconInnerShadow.color, canvas, bezier3Path, paint);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        // Paint here carries DST_OUT, so everything drawn into this layer erases the layer beneath
        // it where it is opaque.
        canvas.saveLayer(null, paint, 0x1f);

        PaintCodeShadow innerShadow = sk_iconInnerShadow;
        // Offsetting by the shadow's dx and dy (0 and -0.5) shifts the erasing copy of the path
        // upward, leaving an uncovered strip along one edge that reads as an inner shadow.
        CompositeKeyUpdater.translateAndResetPaint(canvas, paint, innerShadow.dx, innerShadow.dy, Paint.ANTI_ALIAS_FLAG);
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

    /**
     * Writes into result the frame that rect should occupy inside target under the given resizing
     * behaviour. result is overwritten and never read, so it may be a reused RectF.
     */
    public static void resizingBehaviorApply(ResizingBehavior resizing, RectF rect, RectF target, RectF result)
    {
        // Returns rect unchanged when it already equals target or target is null. The equals call
        // runs first, so a null rect throws here rather than reaching the null check on target.
        if (rect.equals(target) || target == null)
        {
            result.set(rect);
        }
        else if (resizing == ResizingBehavior.Stretch)
        {
            result.set(target);
        }
        else
        {
            // Scale factors that map rect onto target per axis. A 24x24 rect into a 48x36 target
            // gives 2.0 and 1.5. A zero-width or zero-height rect divides by zero here and yields
            // an infinite or NaN scale.
            float width = Math.abs(target.width() / rect.width());
            float height = Math.abs(target.height() / rect.height());

            float scales;

            switch (resizing) {
                case Center:
                    scales = 1f;
                    break;
                case AspectFit:
                    // AspectFit takes the smaller factor so both axes stay inside target: 24x24
                    // into 48x36 uses 1.5 and gives a 36x36 result.
                    scales = Math.min(width, height);
                    break;
                case AspectFill:
                    // AspectFill takes the larger factor so both axes cover target: 24x24 into
                    // 48x36 uses 2.0 and gives a 48x48 result that overflows target vertically.
                    scales = Math.max(width, height);
                    break;
                default:
                    // Reached only for a null resizing value, since Stretch is handled above. A
                    // null enum in a switch throws NullPointerException before this branch, so
                    // scales is never actually zero.
                    scales = 0;
                    break;
            }

            // The reused width and height now hold the scaled size of rect, not the per-axis
            // factors.
            width = Math.abs(rect.width() * scales);
            height = Math.abs(rect.height() * scales);

            // The scaled rect is centred on target. Under AspectFill it may extend past target's
            // edges, and under Center it keeps rect's own size.
            result.set(
                    target.centerX() - width / 2,
                    target.centerY() - height / 2,
                    target.centerX() + width / 2,
                    target.centerY() + height / 2);
        }
    }
    
    
	/**
	 * Each call allocates a new 24x24 ARGB_8888 bitmap and draws the icon into it. Nothing is
	 * cached, so the caller owns the returned bitmap.
	 */
	public static Bitmap imageOfRibbonIconTappedDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
		Android65UIRefreshDark.drawRibbonIconTappedDark( canvas, darkColor );
		return succinctImage;
	}
	
	/**
	 * Draws the icon once on first call and returns the same bitmap from then on. The check and
	 * the assignment are not synchronized, so two threads calling at once can each create a
	 * bitmap.
	 */
	public static Bitmap imageOfSavedPassagesIcon()
	{		
		if (imageOfSavedPassagesIcon != null)
		{ 
			return imageOfSavedPassagesIcon;
		}
		else
		{
			imageOfSavedPassagesIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas( imageOfSavedPassagesIcon );
	        Android65UIRefreshDark.drawSavedPassagesIcon(canvas);
	        
			return imageOfSavedPassagesIcon;
		}
	}
	
	/**
	 * Unlike imageOfSavedPassagesIcon, this builds a fresh 24x24 bitmap on every call. The same
	 * holds for the other imageOf methods that take darkColor.
	 */
	public static Bitmap imageOfSavedSearchRangeIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawSavedSearchRangeIconDark( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfScrollingOptionsIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawScrollingOptionsIconDark( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfSearchHistoryIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawSearchHistoryIconDark( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfSearchIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawSearchIconDark( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfSearchIconDark2(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawSearchIconDark2( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfSearchSettingsIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawSearchSettingsIconDark( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfSettingsIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawSettingsIconDark( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfStorageOptionsIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawStorageOptionsIconDark( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfStoreIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawStoreIconDark( canvas, darkColor );
		return succinctImage;
	}
	
	public static Bitmap imageOfStoreIconTabBarDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawStoreIconTabBarDark( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfSyncSettingsIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawSyncSettingsIconDark( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfTabStoreHomeIconDark2(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawTabStoreHomeIconDark2( canvas, darkColor );
		return succinctImage;
	}
    
	public static Bitmap imageOfTagsIconDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawTagsIconDark( canvas, darkColor );
		return succinctImage;
	}
	
	public static Bitmap imageOfUpdatesIconTabBarDark(boolean darkColor)
	{
        Bitmap succinctImage = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( succinctImage );
        Android65UIRefreshDark.drawUpdatesIconTabBarDark( canvas, darkColor );
		return succinctImage;
	}


    ////// Paint Cache Objects
    public static class CacheForLibraryIconDark
    {
    	/**
    	 * Static and shared by every draw of this icon. Drawing from more than one thread at once
    	 * would overwrite its state mid-draw.
    	 */
    	private static Paint paint = new Paint();
    	
        /**
         * The icon's design-space bounds of 24x24, matching the bitmaps created by the imageOf
         * methods.
         */
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        /**
         * Scratch rect that drawing code refills on each draw, so its contents are valid only
         * during a draw.
         */
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        /**
         * Private constructor: the class exists only as a holder for static objects.
         */
        private CacheForLibraryIconDark() {}

		public static RectF getResizedFrame() {
			return resizedFrame;
		}
		/**
		 * @return the paint
		 */
		public static Paint getPaint() {
			return paint;
		}
		/**
		 * @return the originalFrame
		 */
		public static RectF getOriginalFrame() {
			return originalFrame;
		}
		/**
		 * @return the bezierRect
		 */
		public static RectF getBezierRect() {
			return bezierRect;
		}
		/**
		 * @return the bezierPath
		 */
		public static Path getBezierPath() {
			return bezierPath;
		}

    }

    public static class CacheForResourceGuideInSplitIconDark
    {
    	private static Paint paint = new Paint();
    	/**
    	 * Starts null and is set only through setSk_iconGradientReversed, so it must be set before
    	 * any draw uses it.
    	 */
    	private static PaintCodeGradient sk_iconGradientReversed = null;
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        /**
         * Bounds of the group whose drawing is clipped by clipPath.
         */
        private static RectF group3 = new RectF();
        
        private static Path clipPath = new Path();
        
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        /**
         * Gradient object reused for each draw. Its shader must be rebuilt against bezier3Rect
         * after that rect changes.
         */
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();
        
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();
        
        private static RectF bezier6Rect = new RectF();
        private static Path bezier6Path = new Path();
        
        private CacheForResourceGuideInSplitIconDark() {}
        
		public static PaintCodeGradient getSk_iconGradientReversed() {
			return sk_iconGradientReversed;
		}
		/**
		 * Replaces the static gradient for every later draw of this icon.
		 */
		public static void setSk_iconGradientReversed(
				PaintCodeGradient sk_iconGradientReversed) {
			CacheForResourceGuideInSplitIconDark.sk_iconGradientReversed = sk_iconGradientReversed;
		}
		public static RectF getResizedFrame() {
			return resizedFrame;
		}
		/**
		 * @return the paint
		 */
		public static Paint getPaint() {
			return paint;
		}
		/**
		 * @return the originalFrame
		 */
		public static RectF getOriginalFrame() {
			return originalFrame;
		}
		/**
		 * @return the bezierRect
		 */
		public static RectF getBezierRect() {
			return bezierRect;
		}
		/**
		 * @return the bezierPath
		 */
		public static Path getBezierPath() {
			return bezierPath;
		}
		/**
		 * @return the group3
		 */
		public static RectF getGroup3() {
			return group3;
		}
		/**
		 * @return the clipPath
		 */
		public static Path getClipPath() {
			return clipPath;
		}
		/**
		 * @return the bezier3Rect
		 */
		public static RectF getBezier3Rect() {
			return bezier3Rect;
		}
		/**
		 * @return the bezier3Path
		 */
		public static Path getBezier3Path() {
			return bezier3Path;
		}
		/**
		 * @return the bezier3PathGradient
		 */
		public static PaintCodeLinearGradient getBezier3PathGradient() {
			return bezier3PathGradient;
		}
		/**
		 * @return the bezier5Rect
		 */
		public static RectF getBezier5Rect() {
			return bezier5Rect;
		}
		/**
		 * @return the bezier5Path
		 */
		public static Path getBezier5Path() {
			return bezier5Path;
		}
		/**
		 * @return the bezier6Rect
		 */
		public static RectF getBezier6Rect() {
			return bezier6Rect;
		}
		/**
		 * @return the bezier6Path
		 */
		public static Path getBezier6Path() {
			return bezier6Path;
		}
		
    }

    public static class CacheForLibraryInSplitIconDark
    {
    	private static Paint paint = new Paint();
    	/**
    	 * Starts null until setSk_iconGradientReversed is called.
    	 */
    	private static PaintCodeGradient sk_iconGradientReversed = null;
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        private static RectF bezier6Rect = new RectF();
        private static Path bezier6Path = new Path();
        private static PaintCodeLinearGradient bezier6PathGradient = new PaintCodeLinearGradient();
        
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private CacheForLibraryInSplitIconDark() {}

		public static PaintCodeGradient getSk_iconGradientReversed() {
			return sk_iconGradientReversed;
		}
		/**
		 * Replaces the static gradient for every later draw of this icon.
		 */
		public static void setSk_iconGradientReversed(
				PaintCodeGradient sk_iconGradientReversed) {
			CacheForLibraryInSplitIconDark.sk_iconGradientReversed = sk_iconGradientReversed;
		}
		public static RectF getResizedFrame() {
			return resizedFrame;
		}
		/**
		 * @return the paint
		 */
		public static Paint getPaint() {
			return paint;
		}
		/**
		 * @return the originalFrame
		 */
		public static RectF getOriginalFrame() {
			return originalFrame;
		}
		/**
		 * @return the bezierRect
		 */
		public static RectF getBezierRect() {
			return bezierRect;
		}
		/**
		 * @return the bezierPath
		 */
		public static Path getBezierPath() {
			return bezierPath;
		}
		/**
		 * @return the bezier6Rect
		 */
		public static RectF getBezier6Rect() {
			return bezier6Rect;
		}
		/**
		 * @return the bezier6Path
		 */
		public static Path getBezier6Path() {
			return bezier6Path;
		}
		/**
		 * @return the bezier6PathGradient
		 */
		public static PaintCodeLinearGradient getBezier6PathGradient() {
			return bezier6PathGradient;
		}
		/**
		 * @return the rectangleRect
		 */
		public static RectF getRectangleRect() {
			return rectangleRect;
		}
		/**
		 * @return the rectanglePath
		 */
		public static Path getRectanglePath() {
			return rectanglePath;
		}
		/**
		 * @return the bezier3Rect
		 */
		public static RectF getBezier3Rect() {
			return bezier3Rect;
		}
		/**
		 * @return the bezier3Path
		 */
		public static Path getBezier3Path() {
			return bezier3Path;
		}
		/**
		 * @return the bezier3PathGradient
		 */
		public static PaintCodeLinearGradient getBezier3PathGradient() {
			return bezier3PathGradient;
		}
		
    }

    public static class CacheForCategoriesIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForCategoriesIconDark() {}

		public static RectF getResizedFrame() {
			return resizedFrame;
		}
		/**
		 * @return the paint
		 */
		public static Paint getPaint() {
			return paint;
		}
		/**
		 * @return the originalFrame
		 */
		public static RectF getOriginalFrame() {
			return originalFrame;
		}
		/**
		 * @return the bezierRect
		 */
		public static RectF getBezierRect() {
			return bezierRect;
		}
		/**
		 * @return the bezierPath
		 */
		public static Path getBezierPath() {
			return bezierPath;
		}
		/**
		 * @return the rectangleRect
		 */
		public static RectF getRectangleRect() {
			return rectangleRect;
		}
		/**
		 * @return the rectanglePath
		 */
		public static Path getRectanglePath() {
			return rectanglePath;
		}
		/**
		 * @return the bezier2Rect
		 */
		public static RectF getBezier2Rect() {
			return bezier2Rect;
		}
		/**
		 * @return the bezier2Path
		 */
		public static Path getBezier2Path() {
			return bezier2Path;
		}


        // Accessors in the form the drawing methods above use.
        public static Paint paint() {
            return paint;
        }
        public static RectF originalFrame() {
            return originalFrame;
        }
        public static RectF resizedFrame() {
            return resizedFrame;
        }
        private static RectF squaresRect = new RectF();
        public static RectF squaresRect() {
            return squaresRect;
        }
        private static Path squaresPath = new Path();
        public static Path squaresPath() {
            return squaresPath;
        }
        private static RectF topSquareRect = new RectF();
        public static RectF topSquareRect() {
            return topSquareRect;
        }
        private static Path topSquarePath = new Path();
        public static Path topSquarePath() {
            return topSquarePath;
        }
        private static RectF linesRect = new RectF();
        public static RectF linesRect() {
            return linesRect;
        }
        private static Path linesPath = new Path();
        public static Path linesPath() {
            return linesPath;
        }
    }

    public static class CacheForStoreIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        /**
         * Reused gradient for bezier2Path, rebuilt against bezier2Rect on each draw.
         */
        private static PaintCodeLinearGradient bezier2PathGradient = new PaintCodeLinearGradient();

        private CacheForStoreIconDark() {}

		public static RectF getResizedFrame() {
			return resizedFrame;
		}
		/**
		 * @return the paint
		 */
		public static Paint getPaint() {
			return paint;
		}
		/**
		 * @return the originalFrame
		 */
		public static RectF getOriginalFrame() {
			return originalFrame;
		}
		/**
		 * @return the bezierRect
		 */
		public static RectF getBezierRect() {
			return bezierRect;
		}
		/**
		 * @return the bezierPath
		 */
		public static Path getBezierPath() {
			return bezierPath;
		}
		/**
		 * @return the bezier2Rect
		 */
		public static RectF getBezier2Rect() {
			return bezier2Rect;
		}
		/**
		 * @return the bezier2Path
		 */
		public static Path getBezier2Path() {
			return bezier2Path;
		}
		/**
		 * @return the bezier2PathGradient
		 */
		public static PaintCodeLinearGradient getBezier2PathGradient() {
			return bezier2PathGradient;
		}


        // Accessors in the form the drawing methods above use.
        private static RectF bezier3Rect = new RectF();
        public static RectF getBezier3Rect() {
            return bezier3Rect;
        }
        private static Path bezier3Path = new Path();
        public static Path getBezier3Path() {
            return bezier3Path;
        }
        private static PaintCodeLinearGradient bezier3Gradient = new PaintCodeLinearGradient();
        public static PaintCodeLinearGradient getBezier3Gradient() {
            return bezier3Gradient;
        }
    }

    public static class CacheForSearchIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        /**
         * Reused gradient for bezier3Path, rebuilt against bezier3Rect on each draw.
         */
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private CacheForSearchIconDark() {}

		public static RectF getResizedFrame() {
			return resizedFrame;
		}
		/**
		 * @return the paint
		 */
		public static Paint getPaint() {
			return paint;
		}
		/**
		 * @return the originalFrame
		 */
		public static RectF getOriginalFrame() {
			return originalFrame;
		}
		/**
		 * @return the bezierRect
		 */
		public static RectF getBezierRect() {
			return bezierRect;
		}
		/**
		 * @return the bezierPath
		 */
		public static Path getBezierPath() {
			return bezierPath;
		}
		/**
		 * @return the bezier3Rect
		 */
		public static RectF getBezier3Rect() {
			return bezier3Rect;
		}
		/**
		 * @return the bezier3Path
		 */
		public static Path getBezier3Path() {
			return bezier3Path;
		}
		/**
		 * @return the bezier3PathGradient
		 */
		public static PaintCodeLinearGradient getBezier3PathGradient() {
			return bezier3PathGradient;
		}
		
    }

    public static class CacheForDailyReadingIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        private static RectF labelRect = new RectF();
        /**
         * A separate TextPaint from paint, so text settings do not leak into the shape drawing.
         */
        private static TextPaint labelTextPaint = new TextPaint();
    	/**
    	 * Layout object reused across draws to avoid building a new one on every frame.
    	 */
    	private static PaintCodeStaticLayout labelStaticLayout = new PaintCodeStaticLayout();

        private CacheForDailyReadingIconDark() {}

		public static RectF getResizedFrame() {
			return resizedFrame;
		}
		/**
		 * @return the paint
		 */
		public static Paint getPaint() {
			return paint;
		}
		/**
		 * @return the originalFrame
		 */
		public static RectF getOriginalFrame() {
			return originalFrame;
		}
		/**
		 * @return the bezierRect
		 */
		public static RectF getBezierRect() {
			return bezierRect;
		}
		/**
		 * @return the bezierPath
		 */
		public static Path getBezierPath() {
			return bezierPath;
		}
		/**
		 * @return the labelRect
		 */
		public static RectF getLabelRect() {
			return labelRect;
		}
		/**
		 * @return the labelTextPaint
		 */
		public static TextPaint getLabelTextPaint() {
			return labelTextPaint;
		}
		/**
		 * @return the labelStaticLayout
		 */
		public static PaintCodeStaticLayout getLabelStaticLayout() {
			return labelStaticLayout;
		}


        // Accessors in the form the drawing methods above use.
        private static RectF extratextRect = new RectF();
        public static RectF getExtratextRect() {
            return extratextRect;
        }
    }

    /**
     * Same sharing rule as the other holders: these instances are reused by every draw of this
     * icon and are never copied.
     */
    public static class CacheForStoreIconTabBarDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        /**
         * The gradient object is cached with its path, so its colors and end points have to be set
         * for the current frame on each draw.
         */
        private static PaintCodeLinearGradient bezier2PathGradient = new PaintCodeLinearGradient();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }
        public static PaintCodeLinearGradient getBezier2PathGradient() { return bezier2PathGradient; }

        private CacheForStoreIconTabBarDark() {}


        // Accessors in the form the drawing methods above use.
        private static RectF bezier3Rect = new RectF();
        public static RectF getBezier3Rect() {
            return bezier3Rect;
        }
        private static Path bezier3Path = new Path();
        public static Path getBezier3Path() {
            return bezier3Path;
        }
        private static PaintCodeLinearGradient bezier3Gradient = new PaintCodeLinearGradient();
        public static PaintCodeLinearGradient getBezier3Gradient() {
            return bezier3Gradient;
        }
    }

    public static class CacheForCategoriesIconTabBarDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }
        public static RectF getRectangleRect() { return rectangleRect; }
        public static Path getRectanglePath() { return rectanglePath; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }

        private CacheForCategoriesIconTabBarDark() {}


        // Accessors in the form the drawing methods above use.
        public static Paint paint() {
            return paint;
        }
        public static RectF originalFrame() {
            return originalFrame;
        }
        public static RectF resizedFrame() {
            return resizedFrame;
        }
        private static RectF squaresRect = new RectF();
        public static RectF squaresRect() {
            return squaresRect;
        }
        private static Path squaresPath = new Path();
        public static Path squaresPath() {
            return squaresPath;
        }
        private static RectF topSquareRect = new RectF();
        public static RectF topSquareRect() {
            return topSquareRect;
        }
        private static Path topSquarePath = new Path();
        public static Path topSquarePath() {
            return topSquarePath;
        }
        private static RectF linesRect = new RectF();
        public static RectF linesRect() {
            return linesRect;
        }
        private static Path linesPath = new Path();
        public static Path linesPath() {
            return linesPath;
        }
    }

    public static class CacheForSearchIconDark2 {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        /**
         * Held with the path it fills, and reused, so it keeps whatever end points the previous
         * draw gave it.
         */
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }
        public static RectF getBezier3Rect() { return bezier3Rect; }
        public static Path getBezier3Path() { return bezier3Path; }
        public static PaintCodeLinearGradient getBezier3PathGradient() { return bezier3PathGradient; }

        private CacheForSearchIconDark2() {}
    }

    public static class CacheForRibbonIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }
        public static RectF getBezier3Rect() { return bezier3Rect; }
        public static Path getBezier3Path() { return bezier3Path; }
        public static PaintCodeLinearGradient getBezier3PathGradient() { return bezier3PathGradient; }

        private CacheForRibbonIconDark() {}
    }

    public static class CacheForRibbonIconTappedDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }
        public static RectF getBezier3Rect() { return bezier3Rect; }
        public static Path getBezier3Path() { return bezier3Path; }
        public static PaintCodeLinearGradient getBezier3PathGradient() { return bezier3PathGradient; }

        private CacheForRibbonIconTappedDark() {}
    }

    /**
     * Four rectangle paths, each kept in its own Path. They are drawn separately, so reusing one
     * object for two of them would mix their outlines.
     */
    public static class CacheForColorssIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangle590Copy4Rect = new RectF();
        private static Path rectangle590Copy4Path = new Path();
        private static RectF rectangle590Copy6Rect = new RectF();
        private static Path rectangle590Copy6Path = new Path();
        private static RectF rectangle590Copy5Rect = new RectF();
        private static Path rectangle590Copy5Path = new Path();
        private static RectF rectangle590Copy7Rect = new RectF();
        private static Path rectangle590Copy7Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getRectangle590Copy4Rect() { return rectangle590Copy4Rect; }
        public static Path getRectangle590Copy4Path() { return rectangle590Copy4Path; }
        public static RectF getRectangle590Copy6Rect() { return rectangle590Copy6Rect; }
        public static Path getRectangle590Copy6Path() { return rectangle590Copy6Path; }
        public static RectF getRectangle590Copy5Rect() { return rectangle590Copy5Rect; }
        public static Path getRectangle590Copy5Path() { return rectangle590Copy5Path; }
        public static RectF getRectangle590Copy7Rect() { return rectangle590Copy7Rect; }
        public static Path getRectangle590Copy7Path() { return rectangle590Copy7Path; }

        private CacheForColorssIconDark() {}


        // Accessors in the form the drawing methods above use.
        public static Paint paint() {
            return paint;
        }
        public static RectF originalFrame() {
            return originalFrame;
        }
        public static RectF resizedFrame() {
            return resizedFrame;
        }
        private static RectF topRightRect = new RectF();
        public static RectF topRightRect() {
            return topRightRect;
        }
        private static Path topRightPath = new Path();
        public static Path topRightPath() {
            return topRightPath;
        }
        private static RectF bottomRightRect = new RectF();
        public static RectF bottomRightRect() {
            return bottomRightRect;
        }
        private static Path bottomRightPath = new Path();
        public static Path bottomRightPath() {
            return bottomRightPath;
        }
        private static RectF topLeftRect = new RectF();
        public static RectF topLeftRect() {
            return topLeftRect;
        }
        private static Path topLeftPath = new Path();
        public static Path topLeftPath() {
            return topLeftPath;
        }
        private static RectF bottomLeftRect = new RectF();
        public static RectF bottomLeftRect() {
            return bottomLeftRect;
        }
        private static Path bottomLeftPath = new Path();
        public static Path bottomLeftPath() {
            return bottomLeftPath;
        }
    }

    /**
     * Gear, border and arrow each keep their own Path, so they can be built and filled
     * independently with the shared Paint.
     */
    public static class CacheForScrollingOptionsIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF settingsGearRect = new RectF();
        private static Path settingsGearPath = new Path();
        private static RectF borderRect = new RectF();
        private static Path borderPath = new Path();
        private static RectF doubleArrowRect = new RectF();
        private static Path doubleArrowPath = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getSettingsGearRect() { return settingsGearRect; }
        public static Path getSettingsGearPath() { return settingsGearPath; }
        public static RectF getBorderRect() { return borderRect; }
        public static Path getBorderPath() { return borderPath; }
        public static RectF getDoubleArrowRect() { return doubleArrowRect; }
        public static Path getDoubleArrowPath() { return doubleArrowPath; }

        private CacheForScrollingOptionsIconDark() {}
    }

    public static class CacheForHyperlinksIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        private static RectF rectangle2Rect = new RectF();
        private static Path rectangle2Path = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getRectangleRect() { return rectangleRect; }
        public static Path getRectanglePath() { return rectanglePath; }
        public static RectF getRectangle2Rect() { return rectangle2Rect; }
        public static Path getRectangle2Path() { return rectangle2Path; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }
        public static RectF getBezier3Rect() { return bezier3Rect; }
        public static Path getBezier3Path() { return bezier3Path; }
        public static RectF getBezier5Rect() { return bezier5Rect; }
        public static Path getBezier5Path() { return bezier5Path; }

        private CacheForHyperlinksIconDark() {}
    }

    public static class CacheForHighlightsIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF highlighterPen2Rect = new RectF();
        private static Path highlighterPen2Path = new Path();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getHighlighterPen2Rect() { return highlighterPen2Rect; }
        public static Path getHighlighterPen2Path() { return highlighterPen2Path; }
        public static RectF getBezier4Rect() { return bezier4Rect; }
        public static Path getBezier4Path() { return bezier4Path; }
        public static RectF getBezier3Rect() { return bezier3Rect; }
        public static Path getBezier3Path() { return bezier3Path; }


        private CacheForHighlightsIconDark() {}
    }

    /**
     * Three separate oval paths. Each is rebuilt into its own object, so the ovals do not share
     * state with one another.
     */
    public static class CacheForHorizontalMoreIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();
        private static RectF oval2Rect = new RectF();
        private static Path oval2Path = new Path();
        private static RectF oval3Rect = new RectF();
        private static Path oval3Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getOvalRect() { return ovalRect; }
        public static Path getOvalPath() { return ovalPath; }
        public static RectF getOval2Rect() { return oval2Rect; }
        public static Path getOval2Path() { return oval2Path; }
        public static RectF getOval3Rect() { return oval3Rect; }
        public static Path getOval3Path() { return oval3Path; }

        private CacheForHorizontalMoreIconDark() {}
    }

    /**
     * This class has the same sharing rules as the settings icon cache. It holds an oval and two
     * text shapes, each with its own rect and path.
     */
    public static class CacheForAboutBiblePlus {
        private static Paint paint = new Paint();
        /**
         * The design frame is 24 by 24 units, the same as the other small icons in this file.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();
        private static RectF textRect = new RectF();
        private static Path textPath = new Path();
        private static RectF text2Rect = new RectF();
        private static Path text2Path = new Path();

        private CacheForAboutBiblePlus() {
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

        public static RectF getOvalRect() {
            return ovalRect;
        }

        public static Path getOvalPath() {
            return ovalPath;
        }

        public static RectF getTextRect() {
            return textRect;
        }

        public static Path getTextPath() {
            return textPath;
        }

        public static RectF getText2Rect() {
            return text2Rect;
        }

        public static Path getText2Path() {
            return text2Path;
        }
    }

    /**
     * This class also stores text objects: a TextPaint and a PaintCodeStaticLayout. They are
     * shared statically like the paths, so text settings left on them carry over to the next use.
     */
    public static class CacheForLgDailyReadingIconDark {
        private static Paint paint = new Paint();
        /**
         * The design frame is 70 by 70, matching the calendar cache.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 70.0f, 70.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF labelRect = new RectF();
        private static TextPaint labelTextPaint = new TextPaint();
        private static PaintCodeStaticLayout labelStaticLayout = new PaintCodeStaticLayout();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        private CacheForLgDailyReadingIconDark() {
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

        public static RectF getLabelRect() {
            return labelRect;
        }

        public static TextPaint getLabelTextPaint() {
            return labelTextPaint;
        }

        public static PaintCodeStaticLayout getLabelStaticLayout() {
            return labelStaticLayout;
        }

        public static RectF getBezier3Rect() {
            return bezier3Rect;
        }

        public static Path getBezier3Path() {
            return bezier3Path;
        }
    }

    /**
     * This class holds three shapes: bezier, bezier2 and bezier7, each with its own rect and path.
     */
    public static class CacheForHelpIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF bezier7Rect = new RectF();
        private static Path bezier7Path = new Path();

        private CacheForHelpIcon() {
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

        public static RectF getBezier2Rect() {
            return bezier2Rect;
        }

        public static Path getBezier2Path() {
            return bezier2Path;
        }

        public static RectF getBezier7Rect() {
            return bezier7Rect;
        }

        public static Path getBezier7Path() {
            return bezier7Path;
        }
    }

    // Button Related Verses //
    public static class CacheForButtonRelatedVerse {
        /**
         * The main paint and the shadow paint are separate objects. Settings changed on one do not
         * carry over to the other.
         */
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        /**
         * There are two shadow objects, sk_buttonShadow and sk_buttonShadow2. Each getter returns
         * its own instance.
         */
        private static PaintCodeShadow sk_buttonShadow = new PaintCodeShadow();
        private static PaintCodeShadow sk_buttonShadow2 = new PaintCodeShadow();
        /**
         * The design frame is 57 by 35, which is not square. Scaling to a square target stretches
         * the shape unless the aspect ratio is kept.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 57.0f, 35.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static RectF labelRect = new RectF();
        /**
         * This paint holds the label's text settings between uses. Like the other fields, it is
         * one shared instance.
         */
        private static TextPaint labelTextPaint = new TextPaint();
        private static PaintCodeStaticLayout labelStaticLayout = new PaintCodeStaticLayout();

        private CacheForButtonRelatedVerse() {
        }

        public static Paint getPaint() {
            return paint;
        }

        public static Paint getShadowPaint() {
            return shadowPaint;
        }

        /**
         * The getter name is in camel case, but the field it returns keeps its original name,
         * sk_buttonShadow.
         */
        public static PaintCodeShadow getSkButtonShadow() {
            return sk_buttonShadow;
        }

        public static PaintCodeShadow getSkButtonShadow2() {
            return sk_buttonShadow2;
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

        public static RectF getLabelRect() {
            return labelRect;
        }

        public static TextPaint getLabelTextPaint() {
            return labelTextPaint;
        }

        public static PaintCodeStaticLayout getLabelStaticLayout() {
            return labelStaticLayout;
        }


        // Accessors in the form the drawing methods above use.
        public static Paint paint() {
            return paint;
        }
        private static PaintCodeShadow outerShadow = new PaintCodeShadow();
        public static PaintCodeShadow outerShadow() {
            return outerShadow;
        }
        private static PaintCodeShadow innerShadow = new PaintCodeShadow();
        public static PaintCodeShadow innerShadow() {
            return innerShadow;
        }
        public static RectF resizedFrame() {
            return resizedFrame;
        }
        public static RectF originalFrame() {
            return originalFrame;
        }
        private static RectF rectangleRect = new RectF();
        public static RectF rectangleRect() {
            return rectangleRect;
        }
        private static Path rectanglePath = new Path();
        public static Path rectanglePath() {
            return rectanglePath;
        }
        public static Paint shadowPaint() {
            return shadowPaint;
        }
        private static RectF textRect = new RectF();
        public static RectF textRect() {
            return textRect;
        }
        private static TextPaint textPaint = new TextPaint();
        public static TextPaint textPaint() {
            return textPaint;
        }
        private static PaintCodeStaticLayout textLayout = new PaintCodeStaticLayout();
        public static PaintCodeStaticLayout textLayout() {
            return textLayout;
        }
    }

    /**
     * Draws the library icon, three books on a shelf, in the 24-unit icon space resized into
     * targetFrame. The books take sk_baseIconColorTapped when tapped, else sk_baseIconColor.
     */
    public static void drawLibraryIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForLibraryIconDark.getPaint();
        int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        canvas.save();
        RectF resizedFrame = CacheForLibraryIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForLibraryIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        RectF bezierRect = CacheForLibraryIconDark.getBezierRect();
        bezierRect.set(3f, 3f, 21f, 21f);
        Path bezierPath = CacheForLibraryIconDark.getBezierPath();
        bezierPath.reset();
        // Two upright books and one leaning against them, standing on a shelf line.
        bezierPath.addRect(3f, 4f, 7f, 19f, Path.Direction.CW);
        bezierPath.addRect(8f, 3f, 12f, 19f, Path.Direction.CW);
        bezierPath.moveTo(13.2f, 5.1f);
        bezierPath.lineTo(17f, 4f);
        bezierPath.lineTo(21f, 18.4f);
        bezierPath.lineTo(17.2f, 19.5f);
        bezierPath.close();
        bezierPath.addRect(3f, 20f, 21f, 21f, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
    }

    /**
     * Draws the library tab of the split window: the library books inside a rounded window frame,
     * in the 24-unit icon space resized into targetFrame.
     */
    public static void drawLibraryInSplitIconDark(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForLibraryInSplitIconDark.getPaint();
        int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        canvas.save();
        RectF resizedFrame = CacheForLibraryInSplitIconDark.getResizedFrame();
        resizingBehaviorApply(resizing, CacheForLibraryInSplitIconDark.getOriginalFrame(), targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The window frame.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        canvas.drawRoundRect(new RectF(2.75f, 2.75f, 21.25f, 21.25f), 2f, 2f, paint);
        // The books, smaller, inside it.
        paint.setStyle(Paint.Style.FILL);
        Path books = new Path();
        books.addRect(7f, 8f, 9.5f, 17f, Path.Direction.CW);
        books.addRect(10.5f, 7f, 13f, 17f, Path.Direction.CW);
        books.moveTo(13.8f, 8.4f);
        books.lineTo(16.2f, 7.7f);
        books.lineTo(18f, 16.3f);
        books.lineTo(15.6f, 17f);
        books.close();
        canvas.drawPath(books, paint);
        canvas.restore();
    }

    /**
     * Draws the large (70-unit) daily reading icon: the daily reading page with its label, scaled
     * to the target frame.
     */
    public static void drawLgDailyReadingIconDark(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing, String label, boolean tapped) {
        drawDailyReadingIconDark(canvas, context, targetFrame, resizing, label, tapped);
    }
}
