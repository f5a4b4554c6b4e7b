/*
 * Bundles a DrmSession, an OfflineLicenseHelper and a Guava SettableFuture into a Runnable. Its
 * run method passes all three to one of three static OfflineLicenseHelper methods, picked by kind.
 * The three-argument constructor fixes kind at 2, which takes the default branch, while the
 * four-argument constructor lets the caller pick 0 or 1.
 */
package unnamed;

import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.common.util.concurrent.SettableFuture;

public final class LicenseTask implements Runnable {
    /**
     * Kind 0 selects a, kind 1 selects c, and 2 or any other value selects b.
     */
    public final int kind;

    public final OfflineLicenseHelper helper;
    public final SettableFuture future;
    public final DrmSession session;

    public LicenseTask(DrmSession session, OfflineLicenseHelper helper, SettableFuture future) {
        kind = 2;
        this.helper = helper;
        this.session = session;
        this.future = future;
    }

    public LicenseTask(OfflineLicenseHelper helper, SettableFuture future, DrmSession session, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.future = future;
        this.session = session;
    }
    @Override
    public final void run() {
        // Every branch passes the arguments in the same order (session, helper, future); only the
        // target method differs.
        switch (kind) {
            case 0:
                OfflineLicenseHelper helper=this.helper;
                SettableFuture future=this.future;
                DrmSession session=this.session;
                OfflineLicenseHelper.a(session, helper, future);
                break;
            case 1:
                helper=this.helper;
                future=this.future;
                session=this.session;
                OfflineLicenseHelper.c(session, helper, future);
                break;
            default:
                helper=this.helper;
                future=this.future;
                session=this.session;
                OfflineLicenseHelper.b(session, helper, future);
                break;
        }

    }
}
