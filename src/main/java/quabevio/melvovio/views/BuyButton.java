/*
 * Builds a tappable button by inflating a layout into this frame and tinting its background with a
 * colour supplied by the caller. A touch listener switches between an untapped look and a pressed
 * look, and fires the click only when the finger lifts inside the view. Until setCustomColor is
 * called, mCustomColor stays 0 and no tint is applied.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import quabevio.melvovio.R;

public class BuyButton extends FrameLayout {
    private View mBuyButtonUntapped;
    private TextView mBuyTextView;
    private View mBuyBackground;

    /**
     * Colour used both for the background tint and for the text while pressed; it is 0 until
     * setCustomColor runs.
     */
    private int mCustomColor;
    private int mTextColor;


    public BuyButton(Context context) {
        super(context);
        init(null);
    }

    public BuyButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BuyButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflate = LayoutInflater.from(getContext());
        // attachToRoot is false, so inflate returns the layout's root view and addView then
        // attaches it here.
        addView(inflate.inflate(R.layout.buy_button, this, false));

        mBuyButtonUntapped = findViewById(R.id.buy_button_untapped);
        mBuyTextView = (TextView) findViewById(R.id.buy_text);
        mBuyBackground = findViewById(R.id.buy_button_background);

        TypedArray styleAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.BuyButton);
        // When the first styleable attribute is present, the text view takes that resource id in
        // place of the layout's id.
        if (attrs != null && styleAttrs != null && styleAttrs.hasValue(0)) {
            int textId = styleAttrs.getResourceId(0, -1);
            mBuyTextView.setId(textId);

        }
        styleAttrs.recycle();
        mTextColor = getContext().getColor(R.color.white);


        setOnTouchListener(this::onBuyButtonTouch);
    }


    public boolean onBuyButtonTouch(View view, MotionEvent event) {

        // Pressing hides the untapped layer and colours the text with mCustomColor.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mBuyButtonUntapped.setVisibility(View.GONE);
            mBuyTextView.setTextColor(mCustomColor);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            mBuyButtonUntapped.setVisibility(View.VISIBLE);
            mBuyTextView.setTextColor(mTextColor);

            // Bounds are read in screen coordinates to match getRawX and getRawY. Example: a view
            // at screen x 100 with width 200 spans 100 to 300, so a release at raw x 250 clicks,
            // but one at exactly 300 does not because the checks are strict. CANCEL restores the
            // look and never clicks.
            int[] viewPosition = new int[2];
            view.getLocationOnScreen(viewPosition);
            int left = viewPosition[0];
            int right = left + view.getWidth();
            int top = viewPosition[1];
            int bottom = top + view.getHeight();

            if (event.getAction() == MotionEvent.ACTION_UP && (left < event.getRawX() && top < event.getRawY() && right > event.getRawX() && bottom > event.getRawY())) {
                view.performClick();
            }
        }

        // Returning true consumes every event, so the gesture keeps arriving here until UP or
        // CANCEL.
        return true;
    }


    private void updateBuyButtonColor() {
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(mCustomColor, PorterDuff.Mode.SRC_IN);
        // mutate gives this drawable its own state, so the colour filter does not reach other uses
        // of the resource. SRC_IN keeps the drawable's shape and replaces its colour with
        // mCustomColor.
        final Drawable drawable = getContext().getDrawable(R.drawable.audio_clip_comment_green).mutate();
        drawable.setColorFilter(colorFilter);
        mBuyButtonUntapped.setBackground(drawable);
        mBuyBackground.setBackground(drawable);
    }

    public CharSequence getText() {
        return mBuyTextView.getText();
    }

    public void setCustomColor(int customColor) {
        mCustomColor = customColor;
        updateBuyButtonColor();
    }

    public void setText(String text) {
        mBuyTextView.setText(text);
    }
}
