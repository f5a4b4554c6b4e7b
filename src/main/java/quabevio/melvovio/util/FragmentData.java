/*
 * Holds what is needed to show a fragment: its class, its argument bundle, an already existing
 * instance, and either a window id with a parent fragment or a hosting activity, plus enter and
 * exit animation resource ids. The first constructor serves the window case and leaves the
 * activity null. The second serves the activity case and sets the window id to -1 and the parent
 * to null. Class, extras and fragment are final, and the animation ids stay 0 until they are set.
 */
package quabevio.melvovio.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvovio.bible.BaseActivity;

import unnamed.ShapePathAndStringHelpers;
import unnamed.StringFormatHelper;

public class FragmentData {

	final private Class _class;
	final private Bundle _extras;
	final private Fragment _fragment;
	private BaseActivity _activity;
	private int _window_id;
	private int enterAnimResId;
	private int exitAnimResId;
	private Fragment _parent = null;

	public FragmentData(int id, Class clicked_class, Bundle extra,Fragment alreadyexisted_fragment,Fragment parent_fragment)
	{
		_activity = null;
		_window_id = id;
		_class = clicked_class;
		_extras = extra;
		_fragment = alreadyexisted_fragment;
		_parent =parent_fragment;
	}
	public FragmentData(Class clicked_class, Bundle extra,Fragment alreadyexisted_fragment,BaseActivity fragment_activity)
	{
		_window_id = -1;
		_parent = null;
		_class = clicked_class;
		_extras = extra;
		_fragment = alreadyexisted_fragment;
		_activity = fragment_activity;
	}

	@Override
	public void finalize()
	{
	}
	public BaseActivity getFragmentActivity() {

		return _activity;
	}
	public Fragment getParent()
	{
		return _parent;
	}
	public Bundle getbundle()
	{
		return _extras;
	}

	public Class getclass()
	{
		return _class;
	}
	public Fragment getfragment()
	{
		return _fragment;
	}

	public int getwindow()
	{
		return _window_id;
	}

	public void setEnterAnimResId(int enterAnimResId) {
		this.enterAnimResId = enterAnimResId;
	}

	public void setExitAnimResId(int exitAnimResId) {
		this.exitAnimResId = exitAnimResId;
	}
	public int getEnterAnimResId() {
		return enterAnimResId;
	}
	public int getExitAnimResId() {
		return exitAnimResId;
	}

	@Override
	public String toString()
	{
		// Builds the string piece by piece; with every part null and the activity constructor it
		// gives "window=-1 , fragment= null , parent=null , extras = null".
		String str = ShapePathAndStringHelpers.concatTwoStrings("window=", Integer.toString(_window_id));
		if(_fragment != null)
		{
			str = StringFormatHelper.newBuilder(str).append(_fragment.toString()).toString();
		}
		else
		{
			str = ShapePathAndStringHelpers.concatTwoStrings(str,  " , fragment= null");
		}
		str =  ShapePathAndStringHelpers.concatTwoStrings(str,  " , parent=");
		if(_parent != null)
		{
			str = StringFormatHelper.newBuilder(str).append(_parent.toString()).toString();
		}
		else
		{
			str = ShapePathAndStringHelpers.concatTwoStrings(str,  "null");
		}
		str = _extras == null ? ShapePathAndStringHelpers.concatTwoStrings(str, " , extras = null") : ShapePathAndStringHelpers.newBuilderTwoStrings(str, " , extras = ").append(_extras.toString()).toString();

		return str;
	}

}
