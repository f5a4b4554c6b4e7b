/*
 * Runnable that passes a stored ComputableLiveData to one of two static ComputableLiveData
 * helpers, chosen by the mode given at construction.
 */
package unnamed;

import androidx.lifecycle.ComputableLiveData;

public final class ComputableLiveDataRunnable implements Runnable {
    public final int mode;
    public final ComputableLiveData liveData;

    public ComputableLiveDataRunnable(ComputableLiveData computableLiveData, int mode) {
        this.mode = mode;
        this.liveData = computableLiveData;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        ComputableLiveData computableLiveData = this.liveData;
        // Only mode 0 reaches the first helper; every other value, including negatives and
        // anything above 1, falls to the default branch.
        switch (mode) {
            case 0:
                ComputableLiveData.a(computableLiveData);
                return;
            default:
                ComputableLiveData.b(computableLiveData);
                return;
        }
    }
}
