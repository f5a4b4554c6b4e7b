package quabevio.melvovio.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

import unnamed.FileDirectory;
import unnamed.FileEntry;
import unnamed.FileEntry2;
import unnamed.LibraryProduct;
import unnamed.ProductFile;

/**
 * Sizes of the device storage, of the app and of library documents, and their display form.
 */
public class StorageUtils
{
	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	/** The size in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.5 KB". */
	public static String formatSize( long size )
	{
		if (size < 1024)
			return size + " " + UNITS[0];
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return String.format(Locale.getDefault(), "%.1f %s", value, UNITS[unit]);
	}

	/** The bytes taken by the local files of the document; 0 for no document. */
	public static long getDocumentSize( Context context, LibraryProduct document )
	{
		if (document == null)
			return 0;
		long size = 0;
		for (Object item : document.getFiles().items)
		{
			FileEntry local = ((ProductFile) item).getLocalFile();
			if (local instanceof FileDirectory)
				size += getFolderSize(((FileDirectory) local).dir);
			else if (local instanceof FileEntry2)
				size += ((FileEntry2) local).file.length();
		}
		return size;
	}

	/** The bytes of all files in the folder and below it; 0 for a missing folder. */
	public static long getFolderSize( File folder )
	{
		if (folder == null)
			return 0;
		File[] files = folder.listFiles();
		if (files == null)
			return folder.isFile() ? folder.length() : 0;
		long size = 0;
		for (File file : files)
			size += file.isDirectory() ? getFolderSize(file) : file.length();
		return size;
	}

	/** The app's package plus its private data folder. */
	public static long getAppSize( Context context )
	{
		long size = new File(context.getApplicationInfo().sourceDir).length();
		return size + getFolderSize(new File(context.getApplicationInfo().dataDir));
	}

	public static long getTotalExternalStorageSize()
	{
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
	}

	public static long getAvailableStorage()
	{
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	public static String getTotalStorageString( Context context )
	{
		return formatSize(getTotalExternalStorageSize());
	}

	/** The storage in use (total less available), formatted. */
	public static String getUnavailableStorageString( Context context )
	{
		return formatSize(getTotalExternalStorageSize() - getAvailableStorage());
	}
}
