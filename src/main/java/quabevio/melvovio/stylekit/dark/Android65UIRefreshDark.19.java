package quabevio.melvovio.stylekit.dark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

public class Android65UIRefreshDark
{
	
	
	//// Resizing Behavior
    public enum ResizingBehavior
    {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center, //!< The content is centered in the target rectangle, but it is NOT resized.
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
	 * Lazily filled by imageOfSavedPassagesIcon and then shared by every caller. Recycling or
	 * drawing on the returned bitmap affects all later uses.
	 */
	private static Bitmap imageOfSavedPassagesIcon = null;
	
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

    /**
     * Same layout as CacheForLibraryIconDark: static scratch objects reused across draws instead
     * of being allocated per frame.
     */
    public static class CacheForMenuIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForMenuIconDark() {}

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

    public static class CacheForDisplaySettingsIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForDisplaySettingsIconDark() {}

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

    public static class CacheForFavoritesIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForFavoritesIconDark() {}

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

    /**
     * Holds two path and rect pairs, one for each shape of the icon.
     */
    public static class CacheForHistoryInSplitIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForHistoryInSplitIconDark() {}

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
		
    }

    public static class CacheForNotesInSplitIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForNotesInSplitIconDark() {}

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

    public static class CacheForFavoriteInSplitIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForFavoriteInSplitIconDark() {}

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
		
    }

    public static class CacheForAddNoteIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForAddNoteIconDark() {}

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

    public static class CacheForRecentsIconDark
    {
    	private static Paint paint = new Paint();
    	
        private static RectF originalFrame = new RectF (0.0F, 0.0F, 24.0F, 24.0F);
        private static RectF resizedFrame = new RectF();
        
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForRecentsIconDark() {}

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
		
    }



}
