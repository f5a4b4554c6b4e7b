/*
 * ScrollView whose scrollTo can be suppressed once: while the static ignoreNextScroll flag is set,
 * the next scrollTo call only clears it, and later calls scroll normally.
 */
package quabevio.melvovio.fragments.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AnnotationScrollViewEdit extends ScrollView
{
	/**
	 * Static, so it is shared by all instances and is consumed by whichever one scrolls first.
	 */
	public static boolean ignoreNextScroll = false;

	public AnnotationScrollViewEdit(Context context) {
		super(context);
	}

	public AnnotationScrollViewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnnotationScrollViewEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnnotationScrollViewEdit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void scrollTo(int x, int y)
	{
		if (ignoreNextScroll) {
			ignoreNextScroll = false;
		} else {
			super.scrollTo(x, y);

		}
	}
}
