/*
 * Display helpers kept in one lazily created instance built from the application object. It
 * converts sizes with the current display metrics and scales link bounds from the text engine's
 * web page into view pixels. It picks a typeface by the script a string contains and sets
 * fullscreen and keep-screen-on window flags from stored settings. getTypeFace relies on
 * isStringHebrew and isStringGreek, and setCorrectFont applies its result to text views. The
 * scroll flag is shared state: setScrollState stores it and posts a DrawerLockEvent carrying it,
 * while getScrollState only reads it back.
 */
package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.UXControl.events.DrawerLockEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.bridge.font.AndroidFontManager;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;

import core.otFoundation.font.otFontManager;

import unnamed.SettingsManager;

public class DisplayMapping
{
	private static final String TAG= DisplayMapping.class.getSimpleName();
	private static    DisplayMapping singletonObject;
	
	private int scroll_position = 0;
	protected int cached_scroll_position = 0;
	
    /**
     * Synchronized so two threads calling it for the first time can't build two instances; the
     * context comes from QuabeVioApplication's instance rather than from any activity.
     */
    public static synchronized DisplayMapping Instance ()
    {
        if ( singletonObject == null )
            singletonObject = new DisplayMapping ( QuabeVioApplication.getInstance() );
        return singletonObject;
    }
    
    private final WindowManager mWindowManager;
    /**
     * One DisplayMetrics object reused by every call; each method refills it from the default
     * display before reading it, so the values follow rotation or display changes.
     */
    private final DisplayMetrics metrics;
    private final Context mContext;
    
	
	
	private DisplayMapping ( Context context )
	{
		mContext = context;
		mWindowManager = ( WindowManager ) context.getSystemService ( Context.WINDOW_SERVICE );
		metrics = new DisplayMetrics ();
	}
	
	@SuppressWarnings("deprecation")
	public int convertHeight ( float dp )
	{
		mWindowManager.getDefaultDisplay ().getMetrics ( metrics );
		return (int) (dp  * metrics.densityDpi);
	}
	
	/**
	 * Maps a link's bounds from the engine page's CSS pixels to pixels of the views laid over
	 * the engine, using the zoom of the engine's web view (the display density when it has none).
	 */
	@SuppressWarnings("deprecation")
	public Rect fixupHyperLink ( Rect bounds, WebTextEngineFragment engine )
	{
		mWindowManager.getDefaultDisplay ().getMetrics ( metrics );
		// Density is the fallback when there is no engine, no web view, or a web view scale of
		// zero or below.
		float scale = metrics.density;
		if ( engine != null && engine.getWebView () != null && engine.getWebView ().getScale () > 0 )
			scale = engine.getWebView ().getScale ();
		// Left and top are truncated while right and bottom are rounded up, so for positive
		// coordinates the edges widen outward instead of being cut: bounds (11, 20, 31, 40) at
		// scale 1.5 give (16, 30, 47, 60).
		return new Rect ( (int) (bounds.left * scale), (int) (bounds.top * scale),
				(int) Math.ceil ( bounds.right * scale ), (int) Math.ceil ( bounds.bottom * scale ) );
	}

	/** Opens the split (secondary) reading window. */
	public void openSecondaryWindow ()
	{
		NavUtils.openSplitWindow();
	}

	public boolean getScrollState(){
		
		return is_scrolling;
	}
	
	public int getSplitterSize(){
		
		// Fixed 36 dp converted to pixels, truncated to an int.
		return (int) UIUtils.convertDpToPixels(36.0f);
	}

	public Typeface getTypeFace(String str){

		AndroidFontManager fontmanager = (AndroidFontManager) otFontManager.Instance();
		// Hebrew is tested before Greek, so a string holding both gets the Hebrew typeface;
		// anything else gets the bundled Source Sans Pro asset through FontCache.
		if(DisplayMapping.Instance().isStringHebrew(str)) {
			return fontmanager.getHebrewTypeface();
		}else if(DisplayMapping.Instance().isStringGreek(str)) {
			return fontmanager.getGreekTypeface();
		}else
			return FontCache.getTypeface(ActivityManager.Instance().GetAsQuabeVioMainActivity().getAssets(), "fonts/SourceSansPro-Regular.ttf");
	}

	public void handleFullscreenSetting(Activity activity)
	{
		// Each branch clears the opposite flag before adding its own, so after this call the
		// window doesn't carry both FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN; the setting
		// defaults to off.
		if(!SettingsManager.getInstance().readBool(191, false))
		{
			//Full screen mode is disabled, restore normal mode
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		else
		{
			//Full screen mode is enabled, set full screen
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void handleKeepScreenOn(Activity activity)
	{
		// A null activity is ignored; otherwise the stored setting, read with a false default,
		// decides whether the flag is added or cleared.
		if(null != activity)
		{
			if(SettingsManager.getInstance().readBool(1277, false))
			{
				//Keep screen on
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else
			{
				//Let the screen turn off again
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * Returns true at the first char in either range and false for an empty string; a null string
	 * throws NullPointerException.
	 */
	public boolean isStringGreek(String str)
	{
		int length = str.length();

		for (int i = 0; i < length; i++)
		{
			char c = str.charAt(i);

			if ((c >= '\u0342' && c <= '\u0345') || (c >= '\u0370' && c <= '\u03FF') ) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Stops at the first char in the range; an empty string gives false and a null string throws
	 * NullPointerException.
	 */
	public boolean isStringHebrew(String str)
	{
        int length = str.length();

        for (int i = 0; i < length; i++) 
        {
            char c = str.charAt (i);

            if (c >= '\u0590' && c <= '\u05DF') return true;
        }
        return false;
    }

	public void setCorrectFont(View root, String str){

		// Button and EditText both extend TextView, so every branch does the same work; views that
		// aren't TextViews, or a null root or string, are left as they are. The subpixel flag is
		// OR-ed in so the existing paint flags stay.
		if ( root != null && str != null)
		{
			if ( root instanceof Button)
			{
				((Button) root).setTypeface(getTypeFace(str));
				((Button) root).setPaintFlags( ((Button) root).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

			}else if ( root instanceof  EditText){

				((EditText) root).setTypeface(getTypeFace(str));
				((EditText) root).setPaintFlags(((EditText) root).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			}else if ( root instanceof  TextView){

				((TextView) root).setTypeface(getTypeFace(str));
				((TextView) root).setPaintFlags(((TextView) root).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			}
		}
	}
	
	private boolean is_scrolling = false;
	public void setScrollState(boolean scrolling){
		
		is_scrolling = scrolling;
		// Posts on every call, even when the value didn't change, so subscribers receive each
		// state that is set.
		UXEventBus.getDefault().post(new DrawerLockEvent(is_scrolling));
	}

}
