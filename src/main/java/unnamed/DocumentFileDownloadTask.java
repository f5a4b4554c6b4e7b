/*
 * Downloads the response to an authenticated request into a uniquely named file in the app's
 * temporary folder, then attaches that file to folder under fileName. downloadToTempFile streams
 * the body in 1024-byte chunks, reporting the running byte total to an optional parent task, and
 * downloadToFile attaches the result unless the token was cancelled. doTask runs the same path
 * with no progress reporting.
 */
package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.text.otEncoding;

public class DocumentFileDownloadTask extends BaseRecord implements PendingTask {
  public String fileName;
  public StorageFolder folder;
  public MelvoVioAuthHeaders request;

  @Override
  public final String TaskName() {
    return "com.melvovio.biblestudy.fileDownloadTask";
  }

  @Override
  public final void doTask(CancelToken cancelToken) {
    downloadToFile(cancelToken, null);
  }

  /**
   * When the token is cancelled the downloaded file is not attached; an otException from either
   * step is logged and rethrown to the caller.
   */
  public final void downloadToFile(CancelToken cancelToken, DocumentDownloadTask parentTask) {
    DatabaseStore outFile = null;
    try {
      if (request.request != null && request.authScheme.IsEqual(HttpMethod.POST)) {
        ByteStore buffer = request.request.getBytes();
        String logMsg = otEncoding.Utf8().GetString(buffer);
      }

      outFile = downloadToTempFile(cancelToken, parentTask);

      // Copy the file to its ultimate destination
      if (outFile != null) {
        // Now, move it to its final destination.
        if (cancelToken.cancelled.get())
          outFile.exists();
        else
          outFile.attachWithFlag(folder, fileName, true);
      } else if (!cancelToken.cancelled.get()) {
        throw new otException("Failed to download file.");
      }
    } catch (otException e) {
      if (outFile != null)
        outFile.exists();

      otLogger.Instance().LogException("File download error.", e);
      throw e;
    }
  }

  public DatabaseStore downloadToTempFile(CancelToken cancelToken, DocumentDownloadTask parentTask) {
    StorageFolder tempFolder = AppServices.getAppData().GetTemporaryFolder();
    String uniqueName = AppServices.createUniqueId();
    DatabaseStore outFile = ((FileDirectory) tempFolder).openFile(2, uniqueName);
    if (outFile == null)
      throw new otException("Count not create output file.");

    // Load the data using a synchronous API
    ApiClient downloader = new ApiClient();
    AbstractFile stream = AbstractFile.CreateInstance();
    try {
      // The request is sent with CancelToken.INSTANCE, so the caller's token is only checked
      // between reads of the body.
      HttpResponse response = downloader.sendSync(request, CancelToken.INSTANCE);
      try {
        SeekableFile inStream = (SeekableFile) response.stream;
        try {
          if (inStream == null)
            throw new otException("Network error.");
          if (stream.Open(outFile, 1) != 0)
            throw new otException("Could not open output file.");

          // Stream data from the server to the local filesystem
          int totalBytes = 0;
          final byte[] buf = new byte[1024];
          int numBytes = 1, writtenBytes = 0;
          // Example: three reads of 1024 bytes report 1024, 2048 and 3072 to the parent task.
          while (!cancelToken.cancelled.get()) {
            numBytes = inStream.Read(buf, 0, 1024);
            if (numBytes <= 0)
              break;
            if (parentTask != null) {
              totalBytes += numBytes;
              parentTask.reportProgress(totalBytes);
            }

            stream.Write(buf, numBytes);
            writtenBytes++;
            // writtenBytes counts chunks, not bytes, so the output is flushed after every eighth
            // chunk, about 8 KB.
            if (writtenBytes % 8 == 0)
              stream.Flush();
          }
        } finally {
          // The nested finally blocks dispose the input stream, the response and the output stream
          // in that order, even when a read or write throws.
          if (inStream != null)
            inStream.Dispose();
        }
      } finally {
        response.Dispose();
      }
    } finally {
      if (stream != null)
        stream.Dispose();
    }

    return outFile;
  }
}
