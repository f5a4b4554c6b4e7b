/*
 * Contract for an openable file stream with length, plain and offset reads, seeking and position
 * reporting, and no write methods.
 */
package unnamed;

public interface SeekableFile extends DisposableHandle2
{
	boolean	Close();
	boolean	IsOpen();
	int		Length();
	boolean OpenReadonly();
	int		Read(byte[] data, int length);
	int		Read(byte[] data, int offset, int length);
	void	Seek(int offset, int offsetType);
	int		Tell();
}
