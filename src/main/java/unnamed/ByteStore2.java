/*
 * A growable byte buffer: bytes holds the storage, capacity its size and length the count of bytes
 * in use. The append methods enlarge storage in steps of growth through ensureCapacity, but only
 * while growable is set. The buffer also decodes its used bytes as UTF-8 text, deflates and
 * inflates them into new stores, and builds stores from hex or Base64 text. Some constructors copy
 * their input, while the three-argument one wraps the given array directly, so writes through
 * either reference are shared.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.codec.binary.Base64;

public final class ByteStore2
	extends ComparableObject
	implements ByteStore
{
	public int capacity;
	public byte bytes[];
	public int length;
	public int growth;
	public boolean growable;
	@Override
	public final int Length()
	{
		return this.length;
	}
	@Override
	public final byte getByte(int index)
	{
		// Bounds are checked against capacity, not length, so reading unused capacity returns
		// whatever is stored there; indexes at or past capacity yield 0.
		if ((index < this.capacity))
		{
			return this.bytes[index];
		}
		else
		{
			return 0;
		}
	}
	@Override
	public final byte[] toByteArray()
	{
		// Returns the backing array itself, which is longer than length whenever capacity exceeds
		// the used bytes.
		return this.bytes;
	}
	@Override
	public final void setByte(int index, byte value)
	{
		// Writes at or past capacity are ignored silently and never change length.
		if ((index < this.capacity))
		{
			this.bytes[index] = value;
		}
	}
	public final void append(byte value)
	{
		boolean canWrite = true;
		if ((this.length + 1 > this.capacity))
		{
			// When storage cannot grow because growable is false, the byte is dropped without
			// error.
			canWrite = (this.ensureCapacity(this.capacity + this.growth));
		}
		if (canWrite)
		{
			byte bArr[] = this.bytes;
			int position = this.length;
			bArr[position] = value;
			this.length = position + 1;
		}
	}
	public final void appendBytes(byte source[], int offset, int count)
	{
		{
			boolean canWrite = true;
			if ((this.length + count > this.capacity))
			{
				// Rounds the extra space up to whole growth steps. With growth 256 and count 300,
				// 300/256 + 1 = 2 steps, so capacity rises by 512; since length never exceeds
				// capacity, the new size fits all count bytes.
				canWrite = (this.ensureCapacity(this.capacity + (count / this.growth + 1) * this.growth));
			}
			if (canWrite)
			{
				int index = offset;
				while ((index < offset + count))
				{
					byte bArr[] = this.bytes;
					int position = this.length;
					bArr[position] = source[index];
					this.length = position + 1;
					index = index + 1;
				}
			}
		}
	}
	@Override
	public final OtString ToOTString()
	{
		{
			// Only the first length bytes are decoded, so unused capacity never appears in the
			// text.
			String text = new String(this.bytes, 0, length, Charset.forName("UTF-8"));
			return new OtString(text);
		}
	}
	public final boolean ensureCapacity(int newCapacity)
	{
		// Never shrinks: a request not larger than capacity, or any request while growable is
		// false, returns false and leaves the buffer as it is. On success the used bytes are
		// copied into the new array.
		if ((newCapacity > this.capacity && this.growable))
		{
			byte newBytes[] = new byte[newCapacity];
			if ((this.bytes != null))
			{
				ComparableObject.arrcpy(newBytes, this.bytes, this.length);
				this.bytes = null;
			}
			this.bytes = newBytes;
			this.capacity = newCapacity;
			return true;
		}
		return false;
	}
	public final ByteStore2 compress()
	{
		try
		{
			// Only the bytes up to length are compressed, not any unused capacity past length.
			byte input[] = this.bytes;
			Deflater compresser = new Deflater();
			compresser.setInput(input, 0, this.length);
			// The input size is only an initial hint; the stream grows as compressed output is
			// written.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(input.length);
			// finish must come before the deflate loop, or finished() would never become true for
			// this single-shot input.
			compresser.finish();
			byte buf[] = new byte[1024];
			while (!compresser.finished())
			{
				{
					int count = compresser.deflate(buf);
					outStream.write(buf, 0, count);
				}
			}
			outStream.close();
			{
				byte output[] = outStream.toByteArray();
				return new ByteStore2(output, output.length);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			// Any failure is printed and reported as a null result, so callers must check for
			// null.
			return null;
		}
	}
	public final ByteStore2 decompress()
	{
		try
		{
			// The whole backing array is handed to the inflater, not just the first length bytes.
			byte input[] = this.bytes;
			Inflater decompresser = new Inflater();
			decompresser.setInput(input);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(input.length);
			byte buf[] = new byte[1024];
			// Stops when the stream ends; truncated input that needs more data or a dictionary
			// is reported as an error.
			while (!decompresser.finished())
			{
				{
					int count = decompresser.inflate(buf);
					if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
					{
						throw new DataFormatException("Incomplete deflate stream");
					}
					outStream.write(buf, 0, count);
				}
			}
			outStream.close();
			{
				byte output[] = outStream.toByteArray();
				return new ByteStore2(output, output.length);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}
	public ByteStore2(String text)
	{
		super();
		this.growth = 256;
		this.growable = true;
		// A null text leaves bytes null and capacity 0; the first append then allocates through
		// ensureCapacity, which handles a null array.
		if ((text != null))
		{
			{
				this.length = (this.capacity = (this.bytes = text.getBytes(Charset.forName("UTF-8"))).length);
			}
		}
	}
	public ByteStore2(MutableText text)
	{
		this(text.buffer.toString());
	}
	public ByteStore2(byte source[], int count)
	{
		super();
		{
			byte copy[] = new byte[count];
			this.bytes = copy;
			this.capacity = count;
			// Copies exactly count bytes, so the new store starts full with length equal to
			// capacity.
			ComparableObject.arrcpy(copy, source, count);
			this.growable = true;
			this.length = this.capacity;
			this.growth = 256;
		}
	}
	public ByteStore2(int initialCapacity)
	{
		super();
		{
			byte buffer[] = new byte[initialCapacity];
			this.bytes = buffer;
			this.capacity = initialCapacity;
			this.growable = true;
			this.length = 0;
			this.growth = 256;
		}
	}
	public ByteStore2(int initialCapacity, int growthStep)
	{
		super();
		{
			byte buffer[] = new byte[initialCapacity];
			this.bytes = buffer;
			this.capacity = initialCapacity;
			this.growable = true;
			this.length = 0;
			this.growth = growthStep;
		}
	}
	public ByteStore2(byte source[], int count, boolean canGrow)
	{
		super();
		// The caller's array is wrapped without copying; when canGrow is false, appends past count
		// are dropped.
		this.bytes = source;
		this.growable = canGrow;
		this.capacity = count;
		this.length = count;
		this.growth = 256;
	}
	public ByteStore2(OtString text)
	{
		this(text == null ? null : text.value);
	}
	public static ByteStore2 fromHexString(MutableText hexText)
	{
		{
			int len = hexText.buffer.length();
			// Each pair of hex digits becomes one byte; with an odd length the last character is
			// ignored.
			ByteStore2 bytes = new ByteStore2(len / 2);
			MutableText current = new MutableText();
			int pairIndex = 0;
			while ((pairIndex < len / 2))
			{
				{
					char high = hexText.charAtIndex(pairIndex * 2);
					char low = hexText.charAtIndex(pairIndex * 2 + 1);
					current.Clear();
					current.appendChar(high);
					current.appendChar(low);
					String strData = current.toCachedString();
					int charIndex = 0;
					while ((charIndex < strData.length()))
					{
						char c = strData.charAt(charIndex);
						// Cuts the pair at its first non-hex character: "4G" parses as 4, while
						// "G4" leaves nothing and yields 0.
						if ((((c < 'A' || c > 'F') && (c < 'a' || c > 'f')) && (c < '0' || c > '9')))
						{
							{
								strData = strData.substring(0, charIndex);
								break;
							}
						}
						else
						{
							charIndex = charIndex + 1;
						}
					}
					int value = 0;
					if (strData.length() > 0 && !strData.equalsIgnoreCase("null"))
					{
						{
							try
							{
								value = Integer.parseInt(strData, 16);
							}
							catch(Exception certainObject)
							{
								// An unparseable pair is logged and stored as 0 rather than
								// failing the whole conversion.
								otLogger.Instance().LogException("ov", "Couldn't convert to int", certainObject);
								value = 0;
							}
						}
					}
					bytes.append((byte) value);
					pairIndex = pairIndex + 1;
				}
			}
			return bytes;
		}
	}
	public static String toHexString(byte[] bytes, int count) 
	{
		MutableText strBuffer = new MutableText();
		for (int i = 0; i < count; i++)
		{
			// Masking maps signed bytes to 0..255, so the byte -1 is written as the two hex digits
			// of 255.
			int b = bytes[i] & 0xFF;
			strBuffer.appendHexByte(b);
		}
		return strBuffer.buffer.toString();
	}
	public static ByteStore2 fromBase64(String strBase64)
	{
		try 
		{
			byte ret[] = Base64.decodeBase64(strBase64.getBytes("utf-8"));
			// The decoded array is wrapped without copying and stays growable.
			return new ByteStore2(ret, ret.length, true);
		}
		catch (UnsupportedEncodingException e)
		{
			// Turns the checked encoding exception into an unchecked one.
			throw new RuntimeException(e.getMessage());
		}		
	}
}
