/*
 * Bundles a holder, a ready event and a kind code so a later run hands the holder and event to one
 * static dispatch method on the holder's concrete class. The constructor stores all three, and run
 * reads them once.
 */
package unnamed;

import quabevio.melvovio.fragments.split.HolderInterface;
import quabevio.melvovio.fragments.split.LookUpHolder;
import quabevio.melvovio.fragments.split.NotesHolder;
import quabevio.melvovio.fragments.split.ParallelHolder;
import quabevio.melvovio.fragments.split.SplitFragment;

/**
 * Retries a split holder's setup once it has been laid out; kind picks the holder type.
 */
public final class HolderReadyRunnable implements Runnable {
    public final int kind;
    public final HolderInterface holder;
    public final SplitFragment.HolderReadyEvent event;

    public HolderReadyRunnable(HolderInterface holder, SplitFragment.HolderReadyEvent event, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.event = event;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 21:
                LookUpHolder.dispatchShowLookup((LookUpHolder) this.holder, this.event);
                return;
            case 22:
                NotesHolder.dispatchSetup((NotesHolder) this.holder, this.event);
                return;
            // Every kind other than 21 and 22 lands here, so an unknown code is treated as a
            // ParallelHolder. The cast in each branch throws ClassCastException when the runnable
            // executes if the holder is not of the class its kind selects.
            default:
                ParallelHolder.dispatchSetup((ParallelHolder) this.holder, this.event);
                return;
        }
    }
}
