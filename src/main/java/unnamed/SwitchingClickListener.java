package unnamed;

import android.view.View;

import androidx.core.util.Pair;

import quabevio.melvovio.epub.quickaction.VerseQuickAction;
import quabevio.melvovio.fragments.audio.SleepTimerFragment;

/**
 * Routes one click to one of many handlers picked by mode; target and payload are cast per mode,
 * so the pair passed in must match the types that mode expects or onClick throws
 * ClassCastException.
 */
public final class SwitchingClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * For some modes this holds the receiver (an adapter or fragment), for others a data item or
     * callback; the meaning depends on mode.
     */
    public final Object target;
    public final Object payload;

    public SwitchingClickListener(Object target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns right after its call, so exactly one handler runs per click.
        switch (mode) {
            // The Pair payload is passed on unchecked; its element types are set by
            // SleepTimerFragment.
            case 18:
                SleepTimerFragment.onSleepTimeSelected(
                        (SleepTimerFragment) target,
                        (Pair) payload,
                        view
                );
                return;
            // Every mode other than 18, including negatives, falls here, so target must then be a
            // VerseQuickAction and payload a CompositeHandler.
            default:
                VerseQuickAction.onListenClick(
                        (VerseQuickAction) target,
                        (CompositeHandler) payload,
                        view
                );
        }
    }
}
