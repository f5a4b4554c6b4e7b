/*
 * Callback that casts its argument to Boolean and routes it by kind. Kind 0 goes to
 * DownloadEntityDBDialog$Companion$showDataDownloadDialog$2$1.onResult, and any other kind goes to
 * FirstRunUtil$Companion$checkDownloads$1.ignoreResult. A non-Boolean argument throws
 * ClassCastException.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util;

import unnamed.Callback;

public final class FirstRunDownloadCallback implements Callback {
    public final int kind;

    public FirstRunDownloadCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(Object obj) {
        int i = this.kind;
        Boolean bool = (Boolean) obj;
        switch (i) {
            case 0:
                DownloadEntityDBDialog$Companion$showDataDownloadDialog$2$1.onResult(bool);
                return;
            default:
                FirstRunUtil$Companion$checkDownloads$1.ignoreResult(bool);
                return;
        }
    }
}
