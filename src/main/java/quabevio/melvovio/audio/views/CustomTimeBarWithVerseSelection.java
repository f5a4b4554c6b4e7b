/*
 * Container that inflates a layout holding a time bar, a verse button and a TimeBarTouchFilter,
 * links the filter to the other two views, and adds the inflated view as its child. Every
 * constructor runs the same setup, so the view works whether it is built from code or from XML.
 */
package quabevio.melvovio.audio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseButton;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

public class CustomTimeBarWithVerseSelection extends RelativeLayout {
    DefaultTimeBar timeBar;
    BaseButton verseButton;
    TimeBarTouchFilter filter;

    public CustomTimeBarWithVerseSelection(Context context) {
        super(context);

        initialize();
    }

    public CustomTimeBarWithVerseSelection(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public CustomTimeBarWithVerseSelection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    public CustomTimeBarWithVerseSelection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize();
    }

    private void initialize() {

        // Inflated with no parent, so the root's layout parameters are ignored and addView applies
        // default ones.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.nux_custom_timebar_one, null);
        timeBar = (DefaultTimeBar)v.findViewById(R.id.exo_progress);
        verseButton = (BaseButton)v.findViewById(R.id.verse_chooser);
        filter = (TimeBarTouchFilter)v.findViewById(R.id.filter);
        // Must run before touches arrive, since the filter forwards events to these two views.
        filter.configure(timeBar, verseButton);
        addView(v);
    }
}
