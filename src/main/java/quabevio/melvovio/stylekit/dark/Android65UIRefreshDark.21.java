package quabevio.melvovio.stylekit.dark;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * Each nested class holds one set of static drawing objects, created once when that class is first
 * loaded. Every getter returns that same instance, never a copy. Anything a caller changes on a
 * returned object is still there for the next caller. Two draws running at once would also share
 * and overwrite these objects.
 */
public class Android65UIRefreshDark {

    /**
     * The constructor is private and every member is static, so this class is only a holder for
     * shared objects and is never instantiated.
     */
    public static class CacheForSettingsIconDark {
        private static Paint paint = new Paint();
        /**
         * This is the icon's design frame, 24 by 24 units. Writing to this instance changes the
         * reference size for every later user of this cache.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        /**
         * This starts empty, and callers are expected to set it before use. Its contents are
         * whatever the previous user left in it.
         */
        private static RectF resizedFrame = new RectF();
        private static RectF settingsGearIconRect = new RectF();
        /**
         * Paths keep their contours until they are reset. A caller that reuses this path without
         * resetting it adds to the shape left by the previous draw.
         */
        private static Path settingsGearIconPath = new Path();

        private CacheForSettingsIconDark() {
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

        public static RectF getSettingsGearIconRect() {
            return settingsGearIconRect;
        }

        public static Path getSettingsGearIconPath() {
            return settingsGearIconPath;
        }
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
     * This class has one shape, stored as a single rect and path pair on a 24 by 24 frame.
     */
    public static class CacheForSearchHistoryIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForSearchHistoryIconDark() {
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
     * This class has the same fields as the settings icon cache but is a separate class. Its
     * objects are not shared with that cache, so changes to one leave the other untouched.
     */
    public static class CacheForSearchSettingsIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF settingsGearIconRect = new RectF();
        private static Path settingsGearIconPath = new Path();

        private CacheForSearchSettingsIconDark() {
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

        public static RectF getSettingsGearIconRect() {
            return settingsGearIconRect;
        }

        public static Path getSettingsGearIconPath() {
            return settingsGearIconPath;
        }
    }

    /**
     * This class holds two shapes: a bezier7 rect and path, and a rectangle rect and path.
     */
    public static class CacheForSavedSearchRangeIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier7Rect = new RectF();
        private static Path bezier7Path = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        private CacheForSavedSearchRangeIconDark() {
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

        public static RectF getBezier7Rect() {
            return bezier7Rect;
        }

        public static Path getBezier7Path() {
            return bezier7Path;
        }

        public static RectF getRectangleRect() {
            return rectangleRect;
        }

        public static Path getRectanglePath() {
            return rectanglePath;
        }
    }

    public static class CacheForLgCalendarDark {
        private static Paint paint = new Paint();
        /**
         * The design frame here is 70 by 70, not 24 by 24. Any scale factor taken from this frame
         * differs from the small icons. For example, a 35 wide target gives 0.5 here but about
         * 1.46 for a 24 frame.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 70.0f, 70.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        private CacheForLgCalendarDark() {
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

        public static RectF getRectangleRect() {
            return rectangleRect;
        }

        public static Path getRectanglePath() {
            return rectanglePath;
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
     * This class has a single rect and path pair on a 24 by 24 frame.
     */
    public static class CacheForTagsIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForTagsIconDark() {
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
     * The four placeholder image caches each use their own design frame. These are 640 by 312, 393
     * by 221, 180 by 120 and 58 by 58. None of them shares a ratio with the others, so the frames
     * cannot be swapped without distorting the shape.
     */
    public static class CacheForDailyReadingPlaceholderImageLargeDark {
        private static Paint paint = new Paint();
        /**
         * The width to height ratio is 640 / 312, about 2.05.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 640.0f, 312.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForDailyReadingPlaceholderImageLargeDark() {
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

    public static class CacheForDailyReadingPlaceholderImageMedDark {
        private static Paint paint = new Paint();
        /**
         * The width to height ratio is 393 / 221, about 1.78.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 393.0f, 221.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForDailyReadingPlaceholderImageMedDark() {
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

    public static class CacheForDailyReadingPlaceholderImageSmallDark {
        private static Paint paint = new Paint();
        /**
         * The width to height ratio is 180 / 120, exactly 1.5.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 180.0f, 120.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForDailyReadingPlaceholderImageSmallDark() {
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

    public static class CacheForDailyReadingPlaceholderImageTinyDark {
        private static Paint paint = new Paint();
        /**
         * This is the only square placeholder frame, at 58 by 58.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 58.0f, 58.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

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
    }

    /**
     * This class holds two shapes, bezier and bezier2, on a 24 by 24 frame.
     */
    public static class CacheForNotesIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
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
     * This class has a single rect and path pair on a 24 by 24 frame.
     */
    public static class CacheForSavedPassagesIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForSavedPassagesIcon() {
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

    /**
     * This class holds two shapes, bezier5 and bezier4, on a 24 by 24 frame.
     */
    public static class CacheForBookSearchRangeIconDark {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();

        private CacheForBookSearchRangeIconDark() {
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

        public static RectF getBezier4Rect() {
            return bezier4Rect;
        }

        public static Path getBezier4Path() {
            return bezier4Path;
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
    }

}
