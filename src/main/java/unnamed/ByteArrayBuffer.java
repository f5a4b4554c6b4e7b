/*
 * Fixed-size byte store over a plain array, with a logical length kept apart from the array
 * itself.
 */
package unnamed;



public final class ByteArrayBuffer
  extends BaseRecord
  implements ByteStore
	{
	 public final int Length()
		{
		return length;
		}


	 public final void setByte(int index, byte byteValue)
		{
		data[index] = byteValue;
		}

	 public final byte getByte(int index)
		{
		return data[index];
		}


	 /**
	  * Hands out the backing array itself, so writes through it change this buffer.
	  */
	 public final byte[] toByteArray()
		{
		return data;
		}

   public ByteArrayBuffer(int newLen)
		{
		length = newLen;
		data = new byte[newLen];
		}

	 public ByteArrayBuffer(byte[] newData, int newLen, boolean copy)
		{
		length = newLen;
		if (copy)
			{
			data = new byte[newLen];
			arrcpy(data, newData, newLen);
			}
		else
			{
			// Without copying, a null array yields an empty buffer of length 0, whatever newLen
			// was.
			if (newData == null)
				{
				data = new byte[0];
				length = 0;
				}
			else
				data = newData;
			}
		}

	 public int length;
	 public final byte[] data;
	}
