/*
 * Checkbox that makes itself square once: after its first layout it takes its width and, in a
 * Handler post 10 ms later, sets that width as its layout height, so a box 100 px wide becomes 100
 * px tall. Every constructor installs this one-shot listener.
 */
package quabevio.melvovio.fragments.nrp.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.BaseCheckBox;

public class SquareCheckBox extends BaseCheckBox
{
    public SquareCheckBox(Context context)
    {
        super(context, null);

        init();
    }

    public SquareCheckBox(Context context, AttributeSet attrs)
    {
        // When inflated from XML, it uses the platform checkbox style as the default.
        super(context, attrs, android.R.attr.checkboxStyle);

        init();
    }

    public SquareCheckBox(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init()
    {
        this.addOnLayoutChangeListener(new OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Removing itself makes the sizing one-shot, so later width changes keep the first
                // height.
                SquareCheckBox.this.removeOnLayoutChangeListener(this);

                int height = right - left;
                // Posting applies the new layout params after the current layout pass rather than
                // inside it; Handler() binds to the calling thread's looper, which is the UI
                // thread in a layout callback.
                new Handler().postDelayed(() -> {

                    ViewGroup.LayoutParams layoutParams = SquareCheckBox.this.getLayoutParams();
                    layoutParams.height = height;
                    SquareCheckBox.this.setLayoutParams(layoutParams);
                }, 10);
            }
        });
    }
}
