/*
 * Builds a fixed-height list row in code that holds a checkbox and a text label. The constructor's
 * alignment argument decides which side the checkbox sits on, and the label is placed relative to
 * the checkbox by its id. The remaining methods pass check state and text straight through to the
 * two child views.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;

public class CheckableTextListItem extends RelativeLayout {
    private final CheckBox mCheckBox;
    private final BaseTextView mTextView;

    public CheckableTextListItem(Context context, int alignment) {
        super(context);

        // Row height is the min_touchable_size dimension truncated to whole pixels.
        // AbsListView.LayoutParams lets the row be handed directly to a list view.
        final int touchSize = (int) context.getResources()
            .getDimension(R.dimen.min_touchable_size);
        setLayoutParams(
            new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, touchSize));

        final LayoutParams checkBoxLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        // Only Gravity.RIGHT puts the checkbox on the left. Every other value, including LEFT or
        // START, puts it on the right.
        if (alignment == Gravity.RIGHT) {
            checkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            checkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        mCheckBox = new CheckBox(context);
        mCheckBox.setLayoutParams(checkBoxLayoutParams);
        // The framework checkbox id gives the label's RIGHT_OF, LEFT_OF, ALIGN_TOP and
        // ALIGN_BOTTOM rules a target.
        mCheckBox.setId(android.R.id.checkbox);
        // With focus and clicks disabled, the checkbox does not consume touches. Its state changes
        // only through setChecked and toggle.
        mCheckBox.setFocusable(false);
        mCheckBox.setClickable(false);

        addView(mCheckBox);

        final LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (alignment == Gravity.RIGHT) {
            textViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.checkbox);
        } else {
            textViewLayoutParams.addRule(RelativeLayout.LEFT_OF, android.R.id.checkbox);
        }

        textViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, android.R.id.checkbox);
        textViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, android.R.id.checkbox);

        mTextView = new BaseTextView(context);
        mTextView.setLayoutParams(textViewLayoutParams);
        mTextView.setTextAppearance(android.R.style.TextAppearance_Small);
        mTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mTextView
            .setFamilyAndStyle("SourceSansPro", "regular");

        // The 10 raw pixels of padding go on the side facing the checkbox.
        if (alignment == Gravity.RIGHT) {
            mTextView.setPadding(10, 0, 0, 0);
        } else {
            mTextView.setPadding(0, 0, 10, 0);
        }

        addView(mTextView);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setChecked(final boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public void setText(final CharSequence text) {
        mTextView.setText(text);
    }

    public void setTextColor(final int color) {
        mTextView.setTextColor(color);
    }

    public void toggle() {
        mCheckBox.toggle();
    }
}
