/*
 * Background task that downloads a book's cover image into the settings folder. It then reloads
 * the cover from the library document and notifies the library when a cover could be built, or
 * logs a warning when not. bookId and library must be set before doTask runs.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.logging.otLogger;

public final class CoverImageDownloadTask extends ComparableObject implements PendingTask
{
	public otLibrary library;
	public long bookId;
	@Override
	public final String TaskName()
	{
		return "com.melvovio.library.cover_image_download";
	}
	@Override
	public final void doTask(CancelToken cancelToken)
	{
		{
			otLibrary theLibrary = otLibrary.getInstance();
			long theBookId = this.bookId;
			{
				ProductComponents components = theLibrary.getCollection(theBookId);
				String url;
				String filePath;
				// A component list whose count is not 3 gets the stacked PNG cover. A missing
				// list, or exactly 3 components, gets the plain JPEG. Both are saved under a file
				// name built from the book id.
				if (components != null && components.componentCount != 3)
				{
					url = String.format("https://cdn.vendor.example/images/covers/%1$d_stack.png", Long.valueOf(theBookId));
					filePath = String.format("%1$d_stack.png", Long.valueOf(theBookId));
				}
				else
				{
					url = String.format("https://cdn.vendor.example/images/covers/%1$d.jpg", Long.valueOf(theBookId));
					filePath = String.format("%1$d.jpg", Long.valueOf(theBookId));
				}
				StorageFolder settings = AppServices.getSettings();
				HttpMethod method = HttpMethod.GET;
				MelvoVioAuthHeaders request = new MelvoVioAuthHeaders(method, url, 0);
				DocumentFileDownloadTask task = new DocumentFileDownloadTask();
				task.request = request;
				task.folder = settings;
				task.fileName = filePath;
				BookCover cover = null;
				// The download runs before the cover lookup below, and the cancel token is passed
				// through to it.
				task.downloadToFile(cancelToken, null);
				TypedMap store = BookCover.coverCache;
				LibraryProduct document = otLibrary.getInstance().getDocument(theBookId);
				if (document != null)
				{
					FileEntry2 coverFile = BookCover.getCoverFile(document);
					if (coverFile != null)
					{
						document.GetObjectId();
						cover = new BookCover(coverFile);
					}
				}
				if (cover != null)
				{
					ObjectSet libChangeIds = new ObjectSet(new Long[] {});
					libChangeIds.add(theBookId);
					// Notifies through this.library, not the shared instance used for the lookups,
					// passing a set that holds only this book id.
					this.library.notifyLibraryChanged(24, true, libChangeIds);
				}
				else
				{
					otLogger.Instance().LogWarning(String.format("Failed to create cover image for %d", Long.valueOf(theBookId)));
				}
			}
		}
	}
}
