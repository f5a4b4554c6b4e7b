/*
 * Declares a byte-array writing contract with open, write, position and close methods on top of
 * DisposableHandle2.
 */
package unnamed;

public interface WritableStream extends DisposableHandle2
{
  int Tell();
  int Write(byte[] data, int length);
  int Write(byte[] data, int index, int length);
  boolean OpenWriteOnly();
  boolean Close();
}
