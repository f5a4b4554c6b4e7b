/*
 * Filters file names for Crashlytics report persistence by delegating accept to one of two static
 * CrashlyticsReportPersistence tests. A type of 0 selects the first test, and any other value
 * selects the second.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFileFilter implements FilenameFilter {
    public final int type;

    public ReportFileFilter(int i) {
        this.type = i;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        switch (this.type) {
            case 0:
                return CrashlyticsReportPersistence.a(file, str);
            default:
                return CrashlyticsReportPersistence.b(file, str);
        }
    }
}
