/*
 * Click listener that serves two unrelated views through one class: actionId picks the handler,
 * and the four stored references are cast to the types that handler takes. Id 0 opens a bookmark
 * from the audio player's ribbon; every other id expands a policy entry. Whoever builds it must
 * store objects matching the chosen id, or onClick throws ClassCastException at click time.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;
import quabevio.melvovio.views.settings.PolicyView;

public final class ClickDispatcher implements View.OnClickListener {
    public final int actionId;
    public final KeyEvent.Callback callbackTarget;
    public final Object firstArg;
    public final Object secondArg;
    public final ComparableObject dataHolder;

    public ClickDispatcher(KeyEvent.Callback callback, Object o1, Object o2, ComparableObject holder, int id) {
        this.actionId = id;
        this.callbackTarget = callback;
        this.firstArg = o1;
        this.secondArg = o2;
        this.dataHolder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                AudioPlayerFragment fragment = (AudioPlayerFragment) secondArg;
                CachedTableRecord cached = (CachedTableRecord) dataHolder;
                AlertDialog alert = (AlertDialog) callbackTarget;
                AudioOption option = (AudioOption) firstArg;
                AudioPlayerFragment.openBookmarkFromRibbon(alert, option, fragment, cached, view);
                break;
            case 1:
            // Any id other than 0, negatives included, lands here, so the fields must then hold a
            // PolicyView, TextView, ImageView and TocEntry in that order of callbackTarget,
            // firstArg, secondArg, dataHolder.
            default:
                TocEntry entry = (TocEntry) dataHolder;
                PolicyView pv = (PolicyView) callbackTarget;
                TextView tv = (TextView) firstArg;
                ImageView iv = (ImageView) secondArg;
                PolicyView.onExpandClicked(pv, tv, iv, entry, view);
                break;
        }
    }
}
