/*
 * Calls platform methods by name through reflection so the app can run where some of them are
 * absent. Most helpers look up a public method on the argument's runtime class, invoke it, and
 * only log or print any failure, so callers never see an exception from them. Getters return a
 * fixed default when the lookup or the call fails: null for objects, 0 for the action bar height
 * and true for the two boolean checks. setLayerType calls the method directly inside a catch, and
 * setSearchableInfo hands off to a helper object.
 */
package quabevio.melvovio.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.widget.ListView;

import quabevio.melvovio.activities.QuabeVioMainActivity;

import java.lang.reflect.Method;

public class HoneycombCompat {

	/**
	 * Invokes the target's no-argument apply; null does nothing, and a failed lookup or call is
	 * only printed, leaving the object unchanged.
	 */
	public static void apply(Object o) {
		if (o != null) {
			Class editorclass = o.getClass();
			Method applymethod = null;
			try {
				applymethod = editorclass.getMethod("apply");
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				applymethod.invoke(o);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void changeActionBar(Activity activity, boolean isVisible) {
		// Picks "show" or "hide" and invokes it on the action bar; with no action bar nothing
		// happens.
		String methodName = "show";
		if (!isVisible)
		{
			methodName = "hide";
		}
		Object _actionbar = HoneycombCompat.getActionBar(activity);
		if (_actionbar != null) {
			Method m = null;
    
			try 
			{
				m = _actionbar.getClass().getMethod(methodName);
			} catch (Throwable e) {
				Log.i("Bible+", e.toString());
			}
			if (m != null) {
				try 
				{
					m.invoke(_actionbar);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null when the activity's class has no public getActionBar or the call fails.
	 */
	public static Object getActionBar(Activity activity) {
		Method _actionbarmethod = null;
		try {
			_actionbarmethod = activity.getClass().getMethod("getActionBar");
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (_actionbarmethod == null) {
			return null;
		}
		Object _actionbar = null;
		try {
			_actionbar = _actionbarmethod.invoke(activity);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return _actionbar;
	}
	
	/**
	 * 0 when there is no action bar, getHeight is missing, or the call fails.
	 */
	public static int getActionBarHeight(QuabeVioMainActivity maineActivity) {
		Object _actionbar = HoneycombCompat.getActionBar(maineActivity);
		Method m = null;
		int result = 0;
		
		if (_actionbar != null) {
			try 
			{
				m = _actionbar.getClass().getMethod("getHeight");
			} catch (Throwable e) {
				Log.i("Bible+", e.toString());
			}
			if (m == null) {
				return 0;
			}

			try 
			{
				result = (Integer)m.invoke(_actionbar);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Null when the item's class has no getActionView or the call fails.
	 */
	public static Object getActionView(MenuItem item) {
		Method _actionviewmethod = null;
		try {
			_actionviewmethod = item.getClass().getMethod("getActionView");
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (_actionviewmethod == null) {
			return null;
		}
		Object _actionview = null;
		try {
			_actionview = _actionviewmethod.invoke(item);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return _actionview;
	}

	public static Object getSearchableInfo(ComponentName componentName)
	{
		// Uses the ActivityManager parent as the Context for the search service; no service gives
		// null.
		Context context = (Context) ActivityManager.Instance().GetParent();
		Object _searchobj = context.getSystemService(Context.SEARCH_SERVICE);
		if (_searchobj == null) {
			return null;
		}
		Class _searchclass = _searchobj.getClass();
		Method _getsearchinfo = null;
		try {
			_getsearchinfo = _searchclass.getMethod("getSearchableInfo", new Class[] {ComponentName.class });
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Object result = null;
		try {
			result = _getsearchinfo.invoke(_searchobj, componentName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean hasPermanentMenuKey(ViewConfiguration viewconfig)
	{
		// Defaults to true, so a missing method is treated as a device with a menu key.
		boolean result = true;
		Method _haskey = null;
		try {
			_haskey = viewconfig.getClass().getMethod("hasPermanentMenuKey");
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (_haskey == null) {
			return true;
		}
		try {
			result = (Boolean)_haskey.invoke(viewconfig);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void hideActionBar(Activity activity) {
		HoneycombCompat.changeActionBar(activity, false);
	}
	
	public static boolean isActionBarShowing(QuabeVioMainActivity maineActivity) {
		Object _actionbar = HoneycombCompat.getActionBar(maineActivity);
		Method m = null;
		// Starts true, so no action bar or a failed lookup reports the bar as showing.
		boolean result = true;
		
		if (_actionbar != null) {
			try 
			{
				m = _actionbar.getClass().getMethod("isShowing");
			} catch (Throwable e) {
				Log.i("Bible+", e.toString());
			}
			if (m == null) {
				return true;
			}

			try 
			{
				result = (Boolean)m.invoke(_actionbar);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static void overridePendingTransition(Object theobj, int defaultno_anim, int translate_left_top) {
		Method m = null;
		try 
		{
			// Looked up on the runtime class of theobj, so any object with the two-int method
			// works.
			m = theobj.getClass().getMethod("overridePendingTransition", new Class[] {int.class, int.class });
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (m != null) {
			try 
			{
				m.invoke(theobj, defaultno_anim, translate_left_top);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void setActionBarShowAlways(MenuItem mi) {
		Method m = null;
		try 
		{
			m = MenuItem.class.getMethod("setShowAsAction", new Class[] {int.class });
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (m != null) {
			try 
			{
				// 2 is the platform's always-show value for setShowAsAction.
				m.invoke(mi, new Integer(2));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void setActionBarShowIfRoom(MenuItem mi) {
		Method m = null;
		try 
		{
			m = MenuItem.class.getMethod("setShowAsAction", new Class[] {int.class });
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (m != null) {
			try 
			{
				// 1 is the platform's show-if-room value for setShowAsAction.
				m.invoke(mi, new Integer(1));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setDividerDrawable(Object drawable, Object divider) {
		// Both objects must be non-null; the method is invoked on the first with the second as its
		// Drawable.
		if (drawable != null) {
			if (divider != null) {
				Method m = null;
				Class<?> linearlayout = drawable.getClass();
				try {
					m = linearlayout.getMethod("setDividerDrawable", new Class[] {Drawable.class });
				} catch (Throwable e) {
					Log.i("Bible+", e.toString());
				}
				if (m != null) {
					try {
						m.invoke(drawable, divider);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void setIconified(Object searchview, boolean iconifyed) {
		Class<?>[] paraclass = new Class[1];
		paraclass[0] = boolean.class;
		Method _setIconified = null;
		// getClass runs outside the try, so searchview must be non-null.
		Class<?> svclass = searchview.getClass();
		try {
			_setIconified = svclass.getMethod("setIconified", paraclass);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			 _setIconified.invoke(searchview, iconifyed);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void setIconifiedByDefault(Object searchview, boolean iconifybydefault) {
		Class<?>[] paraclass = new Class[1];
		paraclass[0] = boolean.class;
		Method _setIconifiedByDefault = null;
		// searchview must be non-null because getClass is called outside the try.
		Class<?> svclass = searchview.getClass();
		try {
			_setIconifiedByDefault = svclass.getMethod("setIconifiedByDefault", paraclass);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			 _setIconifiedByDefault.invoke(searchview, iconifybydefault);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public static void setLayerType(View view, int layerType, Paint paint) {
		try {
			// Any failure, such as the method missing on the platform, is swallowed.
			view.setLayerType(layerType, null);
		} catch (Throwable t) {
			// not supported on this platform; ignore
		}
	}
	
	public static void setLoadWithOverviewMode(WebSettings mWebSettings, boolean value) {
		Method m = null;
		try 
		{
			m = mWebSettings.getClass().getMethod("setLoadWithOverviewMode", new Class[] {boolean.class });
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (m != null) {
			try 
			{
				m.invoke(mWebSettings, value);
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}
	}
	
	public static void setOverScrollMode(Object theobj, int type) {
		Method m = null;
		try 
		{
			// A null theobj fails inside the try and is only logged.
			m = theobj.getClass().getMethod("setOverScrollMode", new Class[] {int.class });
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (m != null) {
			try 
			{
				m.invoke(theobj, type);
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}
	}

	public static void setSearchableInfo(Object searchview, Object searchableinfo) {
		// A fresh helper object handles each call.
		setSearchableInfoHelper helper = new setSearchableInfoHelper();
		helper.setSearchableInfo(searchview, searchableinfo);
	}

	public static void setShowDividers(Object linearlayout, int value) {
		Class<?>[] paraclass = new Class[1];
		paraclass[0] = int.class;
		 
		// A null layout is skipped; the value goes straight to setShowDividers.
		if (linearlayout != null) {
			Method m = null;
			Class<?> llclass = linearlayout.getClass();
			try 
			{
				m = llclass.getMethod("setShowDividers", paraclass);
			} catch (Throwable e) {
				Log.i("Bible+", e.toString());
			}
			if (m != null) {
				try 
				{
					m.invoke(linearlayout, value);
				} catch (Throwable e) {
					e.printStackTrace();
				}
		}
	}
	}

	public static void showActionBar(Activity activity) {
		HoneycombCompat.changeActionBar(activity, true);
	}
	
	public static void smoothScrollBy(ListView aListView, int distance, int duration)
	{
		Method m = null;
		try 
		{
			// Looked up on the list's runtime class with distance and duration as two ints.
			m = aListView.getClass().getMethod("smoothScrollBy", new Class[] {int.class, int.class });
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (m != null) {
			try 
			{
				m.invoke(aListView, distance, duration);
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}
	}

	public static void smoothScrollToPosition(ListView aListView, int position) {
		Method m = null;
		try 
		{
			// Looked up on the list's runtime class; the position is passed as an int.
			m = aListView.getClass().getMethod("smoothScrollToPosition", new Class[] {int.class });
		} catch (Throwable e) {
			Log.i("Bible+", e.toString());
		}
		if (m != null) {
			try 
			{
				m.invoke(aListView, position);
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}
	}
}
