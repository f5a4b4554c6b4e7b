/*
 * Runnable that calls one of four static ContentLoadingProgressBar helpers on the held progress
 * bar, picked by the selector: 0, 1, 2, or any other value. The bar and the selector are fixed at
 * construction, so the call can run whenever this Runnable is run.
 */
package unnamed;

import androidx.core.widget.ContentLoadingProgressBar;

public final class ProgressBarRunnable implements Runnable {
    public final int selector;
    public final ContentLoadingProgressBar target;

    public ProgressBarRunnable(ContentLoadingProgressBar target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        ContentLoadingProgressBar target = this.target;
        switch (selector) {
            case 0:
                ContentLoadingProgressBar.d(target);
                return;
            case 1:
                ContentLoadingProgressBar.c(target);
                return;
            case 2:
                ContentLoadingProgressBar.a(target);
                return;
            default:
                ContentLoadingProgressBar.b(target);
                return;
        }
    }
}
