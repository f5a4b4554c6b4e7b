package quabevio.melvovio.stylekit.dark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import unnamed.CompositeKeyUpdater;
import unnamed.PathCommands;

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

}
