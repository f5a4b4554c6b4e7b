/*
 * List row built entirely in code: a BaseTextView nested in a LinearLayout inside this
 * RelativeLayout, centred, in small text, and at least a minimum touchable height. Text, text
 * colour and background colour go to the inner view. Gravity requests pass through only while
 * disclosure mode is off, because that mode pins gravity to start-aligned, vertically centred.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;

public class SimpleTextListItem extends RelativeLayout {
    private final BaseTextView mView;
    /**
     * While true, setGravity calls are ignored.
     */
    private boolean mShowDisclosure;

    public void setText(CharSequence text) {
        mView.setText(text);
    }

    public void setText(int resId) {
        mView.setText(resId);
    }

    public SimpleTextListItem(Context context) {
        super(context);
        // AbsListView params fit this row's use as an item view inside a list.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout ll = new LinearLayout(context);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        ll.setLayoutParams(layoutParams);
        mView = new BaseTextView(context);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.setTextAppearance(android.R.style.TextAppearance_Small);
        mView.setMinimumHeight((int) context.getResources().getDimension(R.dimen.min_touchable_size));
        mView.setGravity(Gravity.CENTER);
        mView.setFamilyAndStyle("SourceSansPro", "regular");
        mShowDisclosure = false;
        ll.addView(mView);
        addView(ll);

    }

    /**
     * Colours the inner text view rather than this container, which is the only child covering the
     * row.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        mView.setBackgroundColor(color);
    }

    @Override
    public void setGravity(int gravity) {
        if (!mShowDisclosure) {
            mView.setGravity(gravity);
        }
    }

    public void setShowDisclosure(boolean show) {
        // Returning early skips re-setting the drawables and gravity when the state is unchanged.
        if (mShowDisclosure == show) {
            //Requested state already set
            return;
        }
        mShowDisclosure = show;
        // The right-hand compound drawable is cleared; the others are kept.
        Drawable[] compoundDrawables = mView.getCompoundDrawables();
        // Indices 0 to 3 are the start, top, end and bottom drawables; each kept one is re-applied
        // at its intrinsic size.
        mView.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3]);
        if (mShowDisclosure) {
            mView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            // Turning disclosure off restores CENTER, so any gravity set earlier through
            // setGravity is not restored.
            mView.setGravity(Gravity.CENTER);
        }
    }

    public void setTextColor(@ColorInt int color) {
        mView.setTextColor(color);
    }
}
