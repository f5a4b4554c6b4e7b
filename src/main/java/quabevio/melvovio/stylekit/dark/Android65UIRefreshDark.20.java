package quabevio.melvovio.stylekit.dark;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Each nested holder keeps the drawing objects for one dark-theme icon as static fields. One
 * Paint, RectF and Path set per icon is shared by every draw call, so drawing allocates nothing.
 */
public class Android65UIRefreshDark {
    public static class GlobalCache {

        // Blend modes shared by the icon drawing code
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        /**
         * DST_OUT erases existing pixels wherever the new shape is opaque, which lets a drawing
         * punch holes in what it drew earlier.
         */
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);


        /**
         * Private so the holder is never instantiated; only its static fields are meant to be
         * used.
         */
        private GlobalCache() {}
    }

    /**
     * Every field here is a single static instance. Each getter returns that same live object, not
     * a copy. A property set on the Paint, or a path built into a Path, is still there on the next
     * draw. Any code drawing with these must set or reset everything it relies on first.
     */
    public static class CacheForRecommendedIconDark {
        /**
         * Shared by every shape of this icon, so style, color and xfermode left over from one
         * shape carry into the next unless set again.
         */
        private static Paint paint = new Paint();
        /**
         * Every icon is designed in a 24 by 24 space. The resized frame is a separate object so
         * this reference size is never changed. Mutating it would distort every later draw of the
         * icon.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        /**
         * Empty until a draw fills it with the target area. Scaling from the 24 by 24 frame to,
         * say, a 48 by 48 target uses a factor of 2 on both axes.
         */
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezierRect = new RectF();
        /**
         * Reused across draws, so it has to be reset before new segments are added, or the old
         * outline stays in it.
         */
        private static Path bezierPath = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getRectangleRect() { return rectangleRect; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }

        private CacheForRecommendedIconDark() {}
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
    }

    public static class CacheForUpdatesIconTabBarDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getRectangleRect() { return rectangleRect; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }

        private CacheForUpdatesIconTabBarDark() {}
    }

    public static class CacheForDownloadsIconTabBarDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getRectangleRect() { return rectangleRect; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }

        private CacheForDownloadsIconTabBarDark() {}
    }

    public static class CacheForTabStoreHomeIconDark2{
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }

        private CacheForTabStoreHomeIconDark2() {}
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

    public static class CacheForNotificationsIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezier4Rect() { return bezier4Rect; }
        public static Path getBezier4Path() { return bezier4Path; }

        private CacheForNotificationsIconDark() {}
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

    public static class CacheForMoreIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }


        private CacheForMoreIconDark() {}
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

    public static class CacheForBookRibbonsIconDark{

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }
        public static RectF getRectangleRect() { return rectangleRect; }
        public static Path getRectanglePath() { return rectanglePath; }

        private CacheForBookRibbonsIconDark() {}
    }

    public static class CacheForSyncSettingsIconDark{
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezier5Rect() { return bezier5Rect; }
        public static Path getBezier5Path() { return bezier5Path; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }

        private CacheForSyncSettingsIconDark() {}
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
    public static class CacheForAccountSettingsIconDark{

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF bezier6Rect = new RectF();
        private static Path bezier6Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }
        public static RectF getBezier6Rect() { return bezier6Rect; }
        public static Path getBezier6Path() { return bezier6Path; }

        private CacheForAccountSettingsIconDark() {}
    }

    public static class CacheForStorageOptionsIconDark{

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }

        private CacheForStorageOptionsIconDark() {}
    }

    public static class CacheForFontsIconDark{

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangle590Copy7Rect = new RectF();
        private static Path rectangle590Copy7Path = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getOriginalFrame() { return originalFrame; }
        public static RectF getResizedFrame() { return resizedFrame; }
        public static RectF getRectangle590Copy7Rect() { return rectangle590Copy7Rect; }
        public static Path getRectangle590Copy7Path() { return rectangle590Copy7Path; }
        public static RectF getBezier2Rect() { return bezier2Rect; }
        public static Path getBezier2Path() { return bezier2Path; }

        private CacheForFontsIconDark() {}
    }

    /**
     * Unlike the other holders, this one has no original or resized frame. Any scaling has to come
     * from outside these fields.
     */
    public static class CacheForEyeIconDark{

        /**
         * As elsewhere, this single Paint carries its settings from one draw to the next.
         */
        private static Paint paint = new Paint();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();

        public static Paint getPaint() { return paint; }
        public static RectF getBezierRect() { return bezierRect; }
        public static Path getBezierPath() { return bezierPath; }
        public static RectF getOvalRect() { return ovalRect; }
        public static Path getOvalPath() { return ovalPath; }

        private CacheForEyeIconDark() {}
    }
}
