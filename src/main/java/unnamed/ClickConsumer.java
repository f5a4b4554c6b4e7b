package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.annotations.NoteTitleFragment;

/**
 * Takes clicks on a view so that they do not reach the views behind it.
 */
public final class ClickConsumer implements View.OnClickListener {
    public final int kind;

    public ClickConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        NoteTitleFragment.consumeClick(view);
    }
}
