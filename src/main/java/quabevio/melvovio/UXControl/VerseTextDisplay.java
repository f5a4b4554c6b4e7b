/*
 * Shows the location label from each VerseChangeEvent whose type matches this view's own type, and
 * widens the view to fit the text. The view subscribes to UXEventBus when constructed, subscribes
 * again on attach if no longer registered, and unsubscribes on detach, so a detached view receives
 * no events.
 */
package quabevio.melvovio.UXControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.events.VerseChangeEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class will set the Primary and Secondary TextDisplay TextViews based on
 *  current VerseChangeEvents.
 *
 */

public class VerseTextDisplay extends BaseTextView {
    public VerseTextDisplay(Context context) {
        super(context);
        init();
    }

    public VerseTextDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerseTextDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VerseTextDisplay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Register to the EventBus to get the VerseChangeEvent
        UXEventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!UXEventBus.getDefault().isRegistered(this)) {
            UXEventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (UXEventBus.getDefault().isRegistered(this)) {
            UXEventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onEvent(VerseChangeEvent event) {
        if (getType() == event.getType()) {
            String text;
            // Types 7 and 11 use getAsTextRange, which omits the trailing space that getAsText
            // adds after the title.
            if (getType() == 7 || getType() == 11) {
                text = event.getAsTextRange();
            } else {
                text = event.getAsText();
            }

            // Every type except 2 is resized to the measured text width plus 48 pixels; for
            // example, 120 px of text gives a width of 168.
            if (getType() != 2) {
                final int padding = 48;

                // Automatically set the width of this TextView to
                // fit the entire text, with some padding around it
                float textLength = getPaint().measureText(text.toString());
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = (int) (textLength + padding);
                setLayoutParams(lp);
            }
            setText(text);
        }
    }
}
