package quabevio.melvovio.UXControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import quabevio.melvovio.UXControl.util.FontDelegate;
import quabevio.melvovio.UXControl.util.SetCustomFont;

/**
 * A EditText in the app's font: the family, style and type come from the NewUx attributes of its
 * layout (see FontDelegate), or are set in code through setFamilyAndStyle.
 */
public class BaseEditText extends EditText implements SetCustomFont
{
	private FontDelegate mFontDelegate;

	public BaseEditText( Context context )
	{
		super(context);
		mFontDelegate = new FontDelegate(this, null);
	}

	public BaseEditText( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		mFontDelegate = new FontDelegate(this, attrs);
	}

	public BaseEditText( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super(context, attrs, defStyleAttr);
		mFontDelegate = new FontDelegate(this, attrs);
	}

	public BaseEditText( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		mFontDelegate = new FontDelegate(this, attrs);
	}

	@Override
	public int getType()
	{
		return mFontDelegate.getType();
	}

	@Override
	public void setFamilyAndStyle( String fontFamily, String fontStyle )
	{
		mFontDelegate.setFamilyAndStyle(this, fontFamily, fontStyle);
	}
}
