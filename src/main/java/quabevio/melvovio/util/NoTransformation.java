package quabevio.melvovio.util;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows text as typed (used to reveal a password in place of PasswordTransformationMethod).
 */
public class NoTransformation implements TransformationMethod
{
	@Override
	public CharSequence getTransformation( CharSequence source, View view )
	{
		return source;
	}

	@Override
	public void onFocusChanged( View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect )
	{
	}
}
