/*
 * Downloads every file of a book product into a fresh temporary folder and then places each file
 * in its destination directory. The constructor turns each file description into a `DownloadTask`
 * carrying signed request headers, in the same order as `document.files`, so index i of `tasks`
 * matches index i of the descriptions. `doTask` runs the tasks one after another and records the
 * item in progress in `currentFile`. It passes itself to each download so that `reportProgress`
 * can update that item's byte count. After each file it checks the size, loads and registers
 * manifests, updates covers, and posts state notifications. A second pass attaches the downloaded
 * files to their destinations unless the task was cancelled.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;

public final class DocumentDownloadTask extends ComparableObject implements PendingTask {
    public final BookProduct document;
    public FileDirectory temporaryFolder;
    /**
     * Null when the product has no file list or any file lacks a URL; in that case `doTask` does
     * nothing.
     */
    public final ElementList tasks;
    public DocumentDownloadItem currentFile;

    /**
     * A new uniquely named subfolder of the app's temporary folder is created for every task, even
     * when no download list can be built.
     */
    public DocumentDownloadTask(BookProduct pdoc) {
        StorageFolder tempDir = AppServices.getAppData().GetTemporaryFolder();
        String uniqueId = AppServices.createUniqueId();
        temporaryFolder = ((FileDirectory) tempDir).getOrCreateDirectory(2, uniqueId);
        document = pdoc;
        ElementList taskList = new ElementList();
        ObjectList fileList = pdoc.files;
        if(fileList != null) {
            for(int i = 0; i < fileList.items.size(); i++) {
                DocumentDownloadItem file = (DocumentDownloadItem) fileList.getItem(i);
                String url;
                synchronized(file.lock) {
                    url = file.fileName;
                }
                // One file without a URL drops the whole list, not just that file, and stops
                // scanning the rest.
                if(url == null) {
                    OtString filename = file.getContentPath();
                    OtString message = OtString.format("File \'%1$s\' has no URL", filename == null ? "(no name)" : filename.value);
                    otLogger.Instance().LogFatal("File downloads: " + message.value);
                    // A file without a URL leaves the task without a download list.
                    taskList = null;
                    break;
                }
                else {
                    // Files with a manifest get a header request built with flag 1, the others
                    // with 0.
                    int validAuthData = file.hasManifest() ? 1 : 0;
                    HttpMethod httpMethod = null;
                    OtString httpMethodName;
                    synchronized(file.lock) {
                        httpMethodName = file.displayName;
                    }
                    // A non-empty display name is used as the HTTP method name; otherwise the
                    // request falls back to POST.
                    if(httpMethodName != null && httpMethodName.value.length() > 0) {
                        httpMethod = new HttpMethod(httpMethodName.value);
                    }
                    if(httpMethod == null)
                        httpMethod = HttpMethod.POST;
                    MelvoVioAuthHeaders melvoVioAuthHeadersRequest = null;
                    synchronized(file.lock) {
                        url = file.fileName;
                    }
                    melvoVioAuthHeadersRequest = new MelvoVioAuthHeaders(httpMethod, url, validAuthData);
                    FormBodyBuilder postData;
                    synchronized(file.lock) {
                        postData = file.completionEvent;
                    }
                    // The form body is applied only to POST requests, so a file with a custom
                    // method sends no body even if one is set.
                    if(postData != null && httpMethod.IsEqual(HttpMethod.POST)) {
                        synchronized(file.lock) {
                            postData = file.completionEvent;
                        }
                        melvoVioAuthHeadersRequest.applyRequest(postData);
                    }
                    FileDirectory fileDirectory = temporaryFolder;
                    // The file is saved in the temporary folder under its content path, which is
                    // also the name used later to find it there.
                    String fileName = file.getContentPath().value;
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.request = melvoVioAuthHeadersRequest;
                    downloadTask.folder = fileDirectory;
                    downloadTask.fileName = fileName;
                    taskList.add(downloadTask);
                }
            }
        }
        else {
            taskList = null;
        }
        tasks = taskList;
    }

    /**
     * Called back during `downloadToFile`; stores the reported progress as the current item's
     * downloaded byte count, which the size check in `doTask` later compares with the expected
     * total.
     */
    public final void reportProgress(Integer prog) {
        DocumentDownloadItem item = currentFile;
        if(item != null) {
            long progress = prog.intValue();
            synchronized(item.lock) {
                item.downloadedBytes = progress;
            }
            otNotificationCenter.Instance().PostNotification(this, "FileDownloadProgress", item);
        }
    }

    @Override
    public final String TaskName() {
        return "com.melvovio.biblestudy.documentDownloadTask";
    }

    @Override
    public final void doTask(CancelToken cancelToken) {
        int i = 0;
        OtString path;
        ObjectList descriptions = document.files;

        // All four conditions must hold, so an empty or missing file list or download list skips
        // the work entirely, including clearing the temporary folder reference.
        if((descriptions != null) && (descriptions.items.size() != 0) && tasks != null && tasks.items.size() != 0) {
            document.setFilesStatus(1);

            int max = tasks.items.size();

            for(i = 0; i < max && !cancelToken.cancelled.get(); i++) {

                DocumentDownloadItem dsc = (DocumentDownloadItem) descriptions.getItem(i);

                // Manifest downloads use the download manager's `paused` flag as a one-at-a-time
                // marker. If it is already set, this item is marked with state 3 and the remaining
                // files are not processed; otherwise the flag is set here and cleared in the
                // finally block.
                if(dsc.hasManifest()) {
                    DownloadManager2 dm = DownloadManager2.getInstance();
                    boolean busy = false;
                    synchronized(dm.pauseLock) {
                        busy = dm.paused;
                    }

                    if(busy) {
                        dsc.setState(3);
                        break;
                    }

                    dm = DownloadManager2.getInstance();
                    synchronized(dm.pauseLock) {
                        dm.paused = true;
                    }
                }

                synchronized(dsc.lock) {
                    dsc.downloadedBytes = 0;
                }
                dsc.setState(2);

                long freeStorage = otDevice.getInstance().getFreeStorage();
                synchronized(dsc.lock) {
                    dsc.startTime = freeStorage;
                }
                synchronized(dsc.lock) {
                }
                otNotificationCenter.Instance().PostNotification(this, "FileDownloadStarted", dsc);

                DownloadTask ft
                = (DownloadTask) tasks.getItem(i);

                // Must be set before the download starts so that progress callbacks update this
                // item.
                currentFile = dsc;
                try {
                    ft.downloadToFile(cancelToken, this);
                } catch(otException ex) {
                    otLogger.Instance().LogException("File download error in otDocumentDownloadTask.", ex);
                    document.setFilesStatus(4);
                    temporaryFolder.exists();
                    temporaryFolder = null;
                    throw ex;
                } finally {
                    if(dsc.hasManifest()) {
                        DownloadManager2 dm = DownloadManager2.getInstance();
                        synchronized(dm.pauseLock) {
                            dm.paused = false;
                        }
                    }
                }

                boolean downloaded = true;

                // A total of zero means the size is unknown, and the file is accepted as is.
                // Otherwise the progress count must match the total exactly, or the whole task
                // fails with an exception.
                if(dsc.getTotalBytes() != 0) {
                    long bytes;
                    synchronized(dsc.lock) {
                        bytes = dsc.downloadedBytes;
                    }
                    if(bytes != dsc.getTotalBytes())
                        downloaded = false;
                }

                if(!downloaded) {
                    document.setFilesStatus(4);
                    throw new otException("File download failed. Incorrect number of bytes.");
                }

                // A file with a manifest is parsed and registered with the DRM manager.
                if(downloaded && dsc.hasManifest()) {
                    String ext = null;
                    path = dsc.getContentPath();
                    ext = path.value;
                    DatabaseStore file = temporaryFolder.getFile(ext);

                    if(file != null) {
                        long customerId = MelvoVioAccountManager.getInstance().getUserId();
                        ManifestLoader manifestLoader = DRMManager.getInstance().manifestLoader;
                        FileEntry2 localFile = (FileEntry2) file;
                        OtString localName = new OtString(localFile.file.getName());
                        ProductStateChecker manifest = null;
                        // The file's extension picks the manifest format: ".json" is read with
                        // format 2, ".xml" with format 1, and any other name yields no manifest
                        // and the rejection log below.
                        if(localName.endsWithText(".json", false)) {
                            manifest = manifestLoader.readAndVerifyManifest(customerId, localFile, 2);
                        } else if(!localName.endsWithText(".xml", false)) {
                            manifest = null;
                        } else {
                            manifest = manifestLoader.readAndVerifyManifest(customerId, localFile, 1);
                        }
                        if(manifest != null) {
                            localFile.attachWithFlag(dsc.getDirectory(), ext, true);
                            // The customer id is taken from the destination directory path.
                            DRMManager dm2 = DRMManager.getInstance();

                            String dirPath = ((FileDirectory) dsc.getDirectory()).dir.getPath();
                            OtString fullPath = new OtString(dirPath);
                            // For example, a directory path ending in "customer_12345" yields
                            // "12345" and updates manifest 12345. If "customer_" is absent,
                            // indexOf gives -1, so the substring starts at 8, and the numeric
                            // check normally rejects it. Anything after the number in the path
                            // also fails that check, which skips the update.
                            int customerStart = fullPath.value.indexOf("customer_", 0);
                            customerStart += 9;
                            OtString customerPart = fullPath.substring(customerStart, fullPath.value.length());
                            if(StringUtil.isNumeric(customerPart)) {
                                dm2.updateManifest(customerPart.toInt());
                            }
                        } else {
                            // The manifest could not be parsed.
                            otLogger.Instance().LogError(String.format("Download task failed to parse downloaded manifest for customer ID %1$d. Rejecting.", customerId), "DRM");
                        }
                    }
                }

                // A file counts as a cover image when its manifest path is non-empty and ends with
                // "coverImage".
                boolean coverImage;
                synchronized(dsc.lock) {
                    coverImage = (dsc.manifestPath != null && dsc.manifestPath.value.length() > 0)
                                 ? dsc.manifestPath.endsWithText("coverImage", true) : false;
                }

                if(downloaded && coverImage) {
                    String ext = null;
                    path = dsc.getContentPath();
                    ext = path.value;
                    DatabaseStore file = temporaryFolder.getFile(ext);

                    if(file != null) {
                        ((FileEntry2) file).attachWithFlag(dsc.getDirectory(), ext, true);
                    }

                    // Update the cover in the library.
                    long docId = document.primaryProductId;
                    LibraryProduct libraryDocument = otLibrary.getInstance().getDocument(docId);
                    FileEntry2 coverFile;
                    BookCover cover;
                    // The cover is rebuilt from the library's record for the primary product, not
                    // directly from the downloaded file. Nothing changes when the product is not
                    // in the library or has no cover file.
                    if(libraryDocument != null && (coverFile = BookCover.getCoverFile(libraryDocument)) != null) {
                        libraryDocument.GetObjectId();
                        cover = new BookCover(coverFile);
                    } else {
                        cover = null;
                    }
                    if(cover != null) {
                        BookProduct doc2 = document;
                        // Listeners are notified only when the record object actually changes.
                        if(doc2.bookRecord != cover) {
                            doc2.bookRecord = cover;
                            otLibrary.getInstance().notifyChanged(new long[]{doc2.primaryProductId}, 24, true);
                        }
                    }
                }

                // A cancellation during this file marks it with state 5 and posts a failure;
                // otherwise the file is marked with state 3 and reported complete. The loop
                // condition then stops further files.
                if(cancelToken.cancelled.get()) {
                    dsc.setState(5);
                    otNotificationCenter.Instance().PostNotification(this, "FileDownloadFailed", dsc);
                } else {
                    dsc.setState(3);
                    otNotificationCenter.Instance().PostNotification(this, "FileDownloadComplete", dsc);
                }
            }

            if(!cancelToken.cancelled.get()) {
                // Copy the downloaded files into their destination directories.
                for(i = 0; i < max; i++) {
                    boolean continueLoop = false;
                    DocumentDownloadItem dsc = (DocumentDownloadItem) descriptions.getItem(i);
                    String ext = null;
                    OtString path2 = dsc.getContentPath();
                    ext = path2.value;
                    DatabaseStore file = temporaryFolder.getFile(ext);

                    if(file == null) {
                        continueLoop = true;
                    }

                    if(!continueLoop) {
                        StorageFolder destDir = dsc.getDirectory();
                        ((FileEntry2) file).attachWithFlag(destDir, ext, true);
                    }
                }
            }
            temporaryFolder.exists();
            temporaryFolder = null;
        }
    }
}
