/*
 * Registers downloaded content files with the library: for each file of the product whose path
 * names a supported extension, it finds the file in its directory and reports it through
 * FileFound.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.logging.otLogger;

public final class InstallDocumentTask extends BaseRecord implements PendingTask {

    /**
     * Must be set before doTask runs, which reads its files list.
     */
    public BookProduct documents;

    @Override
    public final String TaskName() {
        return "com.melvovio.biblestudy.installDocumentTask";
    }

    @Override
    public final void doTask(CancelToken cancellationToken) {
        ObjectList check = this.documents.files;
        for (int i = 0; i < check.items.size(); i++) {
            DocumentDownloadItem downloadItem2 = (DocumentDownloadItem) check.getItem(i);
            OtString suggestedFileName = downloadItem2.getContentPath();
            String fileName = suggestedFileName.value;
            // Each check needs a match position above zero, so a path that starts with the
            // extension is skipped; the match is not limited to the end of the name.
            if (FormatUtils.indexOfIgnoreCase(0, fileName, ".pdb") > 0 || FormatUtils.indexOfIgnoreCase(0, fileName, ".otpub") > 0 || FormatUtils.indexOfIgnoreCase(0, fileName, ".hcAudio") > 0 || FormatUtils.indexOfIgnoreCase(0, fileName, ".otvideo") > 0) {
                DatabaseStore documentName = ((FileDirectory) downloadItem2.getDirectory()).getFile(fileName);
                if (documentName == null) {
                    otLogger.Instance().LogWarning("Attempted to install a document that somehow doesn't exist.", "otInstallDocumentTask");
                } else {
                    otLibrary.getInstance().FileFound(documentName, 0);
                }
            }
        }
    }

}
