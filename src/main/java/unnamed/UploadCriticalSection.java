/*
 * Packages an Uploader call as a SynchronizationGuard critical section, so the guard can run it
 * and return its result. The stored uploader and transport context go to one of two static
 * Uploader methods. Type 0 selects the first method and any other value selects the second; that
 * method's return value becomes the result of execute.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploadCriticalSection implements SynchronizationGuard.CriticalSection {
    public final int type;
    public final Uploader uploader;
    public final TransportContext context;

    public UploadCriticalSection(Uploader uploader, TransportContext transportContext, int i) {
        this.type = i;
        this.uploader = uploader;
        this.context = transportContext;
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        switch (this.type) {
            case 0:
                return Uploader.d(this.uploader, this.context);
            default:
                return Uploader.a(this.uploader, this.context);
        }
    }
}
