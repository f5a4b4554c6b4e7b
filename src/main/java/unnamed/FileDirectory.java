/*
 * Wraps a java.io.File directory and resolves every lookup relative to it. It opens or creates
 * files and sub-directories according to a mode, finds an existing file or sub-directory, lists
 * plain files or all entries, and steps to the parent. Files come back as FileEntry2 objects and
 * directories as new FileDirectory objects. The static recursive delete is used both when a
 * directory is recreated and by exists(), which removes the whole tree.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class FileDirectory extends ComparableObject implements StorageFolder
{
	/**
	 * Deletes depth-first, removing the children before their directory, because File.delete
	 * refuses a non-empty directory. A null argument returns false. Once any child fails to
	 * delete, the remaining children are skipped and the directory is kept. For example, with
	 * children a and b, if a fails then b is left untouched and the result is false.
	 */
	public static boolean deleteRecursively(File file)
	{
		boolean result;
		if (file == null)
		{
			return false;
		}
		if (!file.isDirectory())
		{
			return file.delete();
		}
		File[] files;
		boolean deleteFilesAndDirectory = true;
		for (File fileSystemEntry : files = file.listFiles())
		{
			if (!deleteFilesAndDirectory) continue;
			boolean recursiveDeleteSubEntity = FileDirectory.deleteRecursively(fileSystemEntry);
			deleteFilesAndDirectory &= recursiveDeleteSubEntity ? true : false;
		}
		if (deleteFilesAndDirectory)
		{
			result = file.delete();
		} else
		{
			result = false;
		}
		return result;
	}

	/**
	 * The root for every relative path below; each method resolves its argument with new File(dir,
	 * path).
	 */
	public File dir;
	// the same directory, under the name that the SQLite set-up and the file entries read
	public File file;

	public FileDirectory(File dir)
	{
		this.dir = dir;
		this.file = dir;
	}

	/**
	 * Creates any missing parent directories first, so a nested name like "a/b/c.txt" works. A
	 * mode outside 1 to 3 touches nothing and just wraps the path. On IOException, including mode
	 * 1 on an existing file, the stack trace is printed and null is returned.
	 */
	public final FileEntry2 openFile(int n, String string)
	{
		this.GetName();
		File newFile = new File(this.dir, string);
		String newFilePath = newFile.getAbsolutePath();
		File parentDirFile = new File(newFilePath.substring(0, newFilePath.lastIndexOf(File.separator)));
		if (!parentDirFile.exists())
		{
			parentDirFile.mkdirs();
		}
		FileEntry2 fileEntry2 = null;
		try
		{
			// Mode 1 fails on an existing file, mode 2 replaces it, mode 3 keeps it
			switch (n)
			{
				// The cases fall through. Mode 1 on a missing file continues into cases 2 and 3
				// and ends up creating the file. Mode 2 deletes an existing file, and case 3 then
				// creates it again empty.
				case 1:
				{
					if (newFile.exists())
					{
						throw new IOException("File already exists");
					}
				}
				case 2:
				{
					if (newFile.exists())
					{
						newFile.delete();
					}
				}
				case 3:
				{
					if (!newFile.exists())
					{
						newFile.createNewFile();
					}
				}
			}
			fileEntry2 = new FileEntry2(newFile);
		}
		catch (IOException io)
		{
			io.printStackTrace();
		}
		return fileEntry2;
	}

	public final FileDirectory getTextFolder()
	{
		return this.getOrCreateDirectory(1, "OEBPS/zz_Text");
	}

	/**
	 * Opens the sub-directory at path: mode 1 returns null if it exists, mode 2 recreates it empty,
	 * mode 3 creates it only if missing.
	 */
	public final FileDirectory getOrCreateDirectory(int n, String path)
	{
		File fileInstance = new File(this.dir, path);
		switch (n)
		{
			// When the directory is missing, case 1 falls through into case 2, where the directory
			// gets created. A mode outside 1 to 3 creates nothing but still returns a wrapper.
			case 1:
			{
				if (fileInstance.exists())
				{
					return null;
				}
			}
			case 2:
			{
				if (fileInstance.exists())
				{
					FileDirectory.deleteRecursively(fileInstance);
				}
				fileInstance.mkdirs();
				break;
			}
			case 3:
			{
				if (fileInstance.exists()) break;
				fileInstance.mkdirs();
			}
		}
		return new FileDirectory(fileInstance);
	}

	/**
	 * Returns a FileEntry2 only for an existing path that is not a directory; a directory or a
	 * missing path gives null.
	 */
	public final DatabaseStore getFile(String filePath)
	{
		File file = new File(this.dir, filePath);
		if (file.exists() && !file.isDirectory())
		{
			return new FileEntry2(file);
		}
		return null;
	}

	// Deletes this directory and everything in it
	@Override
	public final boolean exists()
	{
		return FileDirectory.deleteRecursively(this.dir);
	}

	/**
	 * Lists only plain files and skips sub-directories. A missing directory or a failed listing
	 * gives an empty list.
	 */
	public final ObjectArray listFiles()
	{
		File[] listFiles = new File[0];
		if (this.dir.exists())
		{
			listFiles = this.dir.listFiles();
		}
		ObjectList2 entries = new ObjectList2(DatabaseStore.class);
		if (listFiles != null)
		{
			for (File file : listFiles)
			{
				if (!file.isFile()) continue;
				entries.addItem(new FileEntry2(file));
			}
		}
		return entries.toTypedList();
	}

	@Override
	public final String GetName()
	{
		return this.dir.getName();
	}

	public final FileDirectory getSubdirectory(String globalDirectoryPath)
	{
		File fullPathFileDirectory = new File(this.dir, globalDirectoryPath);
		if (fullPathFileDirectory.exists() && fullPathFileDirectory.isDirectory())
		{
			return new FileDirectory(fullPathFileDirectory);
		}
		return null;
	}

	/**
	 * Unlike listFiles, this includes directories, wrapped as FileDirectory. It returns null, not
	 * an empty list, when dir is null or the listing fails.
	 */
	public final ObjectArray listEntries()
	{
		if (this.dir != null)
		{
			File[] listFiles = this.dir.listFiles();
			if (listFiles != null)
			{
				ObjectList2 entries = new ObjectList2(FileEntry.class);
				for (File file : listFiles)
				{
					if (file.isDirectory())
					{
						entries.addItem(new FileDirectory(file));
					}
					else
					{
						entries.addItem(new FileEntry2(file));
					}
				}
				return entries.toTypedList();
			}
			return null;
		}
		return null;
	}

	@Override
	public final StorageFolder getParentFolder()
	{
		return new FileDirectory(this.dir.getParentFile());
	}

	@Override
	public final String getPath()
	{
		return this.dir.getPath();
	}
}
