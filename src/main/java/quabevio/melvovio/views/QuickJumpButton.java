/*
 * Compound view that inflates a fixed layout into itself, then looks up its title, subtitle and
 * caret children once. The setters write straight to those children, so the layout must supply all
 * three ids.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;

public class QuickJumpButton extends RelativeLayout {
    private final TextView title;
    private final TextView subtitle;
    private final View caret;

    public QuickJumpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Passing this as the root attaches the layout's views directly under this
            // RelativeLayout, with no extra wrapper.
            inflater.inflate(R.layout.quick_jump_button, this);
        }
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.sub_title);
        caret = findViewById(R.id.caret);
    }

    /**
     * Uses GONE, not INVISIBLE, so the caret stops taking space and the other children can lay out
     * as if it were absent.
     */
    public void hideCaret() {
        caret.setVisibility(View.GONE);
    }

    public void setSubTitle(String walkthroughText) {
        subtitle.setText(walkthroughText);
    }

    public void setTitle(String walkthroughText) {
        title.setText(walkthroughText);
    }

    public void showCaret() {
        caret.setVisibility(View.VISIBLE);
    }
}
