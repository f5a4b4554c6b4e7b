package unnamed;

public final class IndexedCounter extends ComparableObject
{
  public ComparableObject summaryTree;
  public int mask;
  public int shiftBits;
  public BitPackedReader blockArray;
  public Object lock;

  /**
   * An index on a block boundary sets the block base in summaryTree; other indexes store the
   * difference from that base, in the slot that sumBefore reads for that index.
   */
  public final void setAt(int index, int count)
  {
    synchronized (lock) {
      int blockIndex = index >> shiftBits;
      int offsetInBlock = index & mask;

      if (offsetInBlock == 0) {
         ((RangedIntArray)summaryTree).setRange(blockIndex, count);
      }
      else {
        int baseCount = ((RangedIntArray)summaryTree).getIntAt(blockIndex);
        int diff = count - baseCount;
        blockArray.bitPosition = (offsetInBlock + blockIndex * mask - 1) * blockArray.bitCount;
        blockArray.writeBits(diff);
      }
    }
  }

  /**
   * Result is the block base, plus the packed offset when the index is not on a block boundary.
   */
  public final int sumBefore(int index)
  {
    int result = 0;
    synchronized (lock) {
      int blockIndex = index >> shiftBits;
      int offsetInBlock = index & mask;

      int baseCount = ((RangedIntArray)summaryTree).getIntAt(blockIndex);
      result = baseCount;

      if (offsetInBlock != 0) {
        // Example: with shiftBits 2 and mask 3, index 6 is block 1, offset 2, read position 2 +
        // 1*3 - 1 = 4.
        int partialSum = blockArray.readBitsFrom(offsetInBlock + blockIndex * mask - 1);
        result += partialSum;
      }
    }

    return result;
  }
}
