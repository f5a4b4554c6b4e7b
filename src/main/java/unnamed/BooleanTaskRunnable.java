/*
 * Defers a call that takes a target object and one boolean. run picks FirebaseInstallations.c,
 * FirebaseInstallations.d or the audio EventDispatcher's g by kind, and passes the stored flag
 * unchanged.
 */
package unnamed;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.firebase.installations.FirebaseInstallations;

public final class BooleanTaskRunnable implements Runnable {
    public final Object target;
    public final boolean flag;
    public final int kind;

    /**
     * Kind comes first here. The target must match the class that kind selects, or run throws
     * ClassCastException.
     */
    public BooleanTaskRunnable(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        Object target = this.target;

        switch (kind) {

            case 0:
                FirebaseInstallations.c((FirebaseInstallations)target, flag);
                break;
            case 1:
                FirebaseInstallations.d((FirebaseInstallations)target, flag);
                break;
            default:
                AudioRendererEventListener.EventDispatcher.g((AudioRendererEventListener.EventDispatcher)target, flag);
        }

    }
}
