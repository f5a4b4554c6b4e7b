package quabevio.melvovio.util;

import com.melvovio.bible.services.UnBundleService;

import core.otBook.library.otLibrary;

import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.FileScan;

/**
 * Scans the library's local files on a background thread once startup has unbundled the bundled
 * books, posting FileScan started and finished on EventBus2.
 */
public class ScanLibrary
{
	/**
	 * Books copied by the unbundling are new files, so the last scan no longer counts and a full
	 * scan runs; a full scan is also run when asked for. Otherwise only the download state is
	 * refreshed.
	 */
	public static void customExecute( final UnBundleService.UnBundleFinishedEvent event, final boolean fullScan )
	{
		new Thread(() -> {
			EventBus2.getDefault().post(new FileScan(FileScan.FILESCAN_STARTED));
			otLibrary library = otLibrary.getInstance();
			boolean unbundled = event != null && event.didUnbundle();
			if (unbundled)
				library.setLocalScanComplete(false);
			if (fullScan || unbundled)
				library.completeLocalScan("ScanLibrary");
			else
				library.refreshDownloadState();
			EventBus2.getDefault().post(new FileScan(FileScan.FILESCAN_FINISHED));
		}, "ScanLibrary").start();
	}
}
