package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class MappedBuffer extends ComparableObject
{
	public final int length;

	public final MappedByteBuffer buffer;

	// Created once when the class is loaded
	static
	{
		// The static block runs once per class load, before any instance is built.
		new TypeMap();
	}

	public MappedBuffer(final int length, final int componentSize)
	{
		MappedByteBuffer buffer = null;

		this.length = length;
		try
		{
			final File file = File.createTempFile("bufferpool", "mmap");
			final RandomAccessFile rangeAccessor = new RandomAccessFile(file, "rw");
			// The open file and its mapping outlive the name, so the file leaves nothing on disk.
			file.delete();

			// The mapping size is length * componentSize bytes, an int product that can overflow
			// for large inputs.
			buffer = rangeAccessor.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, length * componentSize);
			// Closing the file does not unmap the region; the mapping stays valid.
			rangeAccessor.close();
		}
		catch(final IOException e)
		{
			// On IOException the error is only printed and buffer stays null.
			e.printStackTrace();
		}
		this.buffer = buffer;
	}

	public final int Length()
	{
		return this.length;
	}
}
