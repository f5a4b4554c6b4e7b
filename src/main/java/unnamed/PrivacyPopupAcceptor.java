/*
 * Consumer that casts each accepted value to Long and passes it to queueDownload; other types
 * throw ClassCastException.
 */
package unnamed;

import quabevio.melvovio.views.tutorials.firstRun.PrivacyPopupKt$PrivacyPopup$1$1$1$1$2;

import java.util.function.Consumer;

public final class PrivacyPopupAcceptor implements Consumer {
    @Override // java.util.function.Consumer
    public final void accept(Object docCode) {
        PrivacyPopupKt$PrivacyPopup$1$1$1$1$2.queueDownload((Long) docCode);
    }
}
