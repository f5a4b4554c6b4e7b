/*
 * Draws the light theme's icons by using the dark kit's drawing as a mask. Each public method but
 * drawButtonRelatedVerse wraps one dark-kit call in a DarkIcon lambda and passes it to drawTinted.
 * drawTinted opens a layer over the target frame and lets the dark call draw into it. It then
 * floods the layer with the light tint through SRC_IN and composites it back. The only state
 * shared between calls is the static tint paint, which drawTinted resets before each use.
 */
package quabevio.melvovio.stylekit.master;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.Android65UIRefreshDark;

/**
 * The light (default) style kit: the same icons as Android65UIRefreshDark, drawn in the light
 * theme's colours, a 54% black (sk_baseIconColor2) and, when tapped or selected, green
 * (sk_baseIconColorTapped2). Each icon is drawn by the dark kit into a layer whose shape is then
 * filled with the light colour.
 */
public class Android65UIRefresh {

    /**
     * Mirrors the dark kit's enum name for name. drawTinted converts with valueOf(name()), so a
     * constant added or renamed here without a match in the dark enum throws
     * IllegalArgumentException when an icon is drawn.
     */
    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center, //!< The content is centered in the target rectangle, but it is NOT resized.
    }

    /** Draws one icon of the dark kit, with the resizing behaviour of the same name. */
    private interface DarkIcon {
        /**
         * Lets drawTinted run the dark-kit call between opening the layer and applying the tint.
         * The argument is already the dark enum, so each lambda forwards r, not the light
         * resizing.
         */
        void draw(Android65UIRefreshDark.ResizingBehavior resizing);
    }

    /**
     * One static paint serves every tinted draw; it is reset before each use so no colour or mode
     * from the previous icon carries into the next.
     */
    private static final Paint sTintPaint = new Paint();

    /**
     * The steps must run in this order: open the layer, draw the dark icon, paint the tint with
     * SRC_IN, restore. Tinting before the icon is drawn would find an empty layer and leave
     * nothing visible.
     */
    private static void drawTinted(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped, DarkIcon icon) {
        // The offscreen layer is bounded to the frame and starts transparent, so SRC_IN sees only
        // this icon's pixels and not whatever the canvas already holds.
        int layer = canvas.saveLayer(targetFrame, null);
        icon.draw(Android65UIRefreshDark.ResizingBehavior.valueOf(resizing.name()));
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colour.
        sTintPaint.reset();
        // The tapped flag alone picks the colour, so a tapped icon gets the tapped tint even if
        // the dark call drew it some other way.
        sTintPaint.setColor(tapped ? Android65UIRefreshDark.sk_baseIconColorTapped2 : Android65UIRefreshDark.sk_baseIconColor2);
        sTintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the layer's alpha and takes the paint's colour. A pixel the icon left fully
        // transparent stays clear. An opaque icon pixel becomes the tint, and a half-covered edge
        // pixel becomes the tint at about half its alpha.
        canvas.drawRect(targetFrame, sTintPaint);
        // Restoring composites the tinted layer onto the canvas beneath. It also pops any save the
        // dark call left open.
        canvas.restoreToCount(layer);
    }

    public static void drawAboutBiblePlus(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        // The dark call still receives tapped, but any colour it chooses is replaced by the tint;
        // only the alpha, and so the shape, it draws shows through.
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawAboutBiblePlus(canvas, targetFrame, r, tapped));
    }

    public static void drawAddNoteIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawAddNoteIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawBookRibbonsIcon2(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawBookRibbonsIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawBookSearchRangeIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawBookSearchRangeIconDark(canvas, targetFrame, r, tapped));
    }

    /** The related-verse button keeps the colours of its button face in both themes. */
    public static void drawButtonRelatedVerse(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing) {
        // Drawn straight onto the canvas with no layer or tint, so this button shows the dark
        // kit's own colours.
        Android65UIRefreshDark.drawButtonRelatedVerse(canvas, context, targetFrame, Android65UIRefreshDark.ResizingBehavior.valueOf(resizing.name()));
    }

    public static void drawDailyReadingIcon(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing, String label, boolean tapped) {
        // The label text is drawn into the same layer, so it is tinted along with the icon.
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawDailyReadingIconDark(canvas, context, targetFrame, r, label, tapped));
    }

    public static void drawLgDailyReadingIcon(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing, String label, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawLgDailyReadingIconDark(canvas, context, targetFrame, r, label, tapped));
    }

    public static void drawDisplaySettingsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawDisplaySettingsIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawFavoriteInSplitIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawFavoriteInSplitIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawHelpIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawHelpIcon(canvas, targetFrame, r, tapped));
    }

    public static void drawHighlightsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        // The same frame is passed for all three rectangles the dark call takes.
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawHighlightsIconDark(canvas, targetFrame, r, targetFrame, targetFrame, tapped));
    }

    /** The history tab shows the recents (clock) icon. */
    public static void drawHistoryIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawRecentsIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawHistoryInSplitIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawHistoryInSplitIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawLgCalendar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawLgCalendarDark(canvas, targetFrame, r, tapped));
    }

    public static void drawLibraryIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawLibraryIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawLibraryInSplitIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawLibraryInSplitIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawMenuIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawMenuIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawMoreIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawMoreIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawNotesIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawNotesIcon(canvas, targetFrame, r, tapped));
    }

    public static void drawNotesInSplitIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawNotesInSplitIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawNotificationsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawNotificationsIconDark(canvas, targetFrame, r, tapped));
    }

    public static void drawStoreIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        drawTinted(canvas, targetFrame, resizing, tapped, r -> Android65UIRefreshDark.drawStoreIconDark(canvas, targetFrame, r, tapped));
    }
}
