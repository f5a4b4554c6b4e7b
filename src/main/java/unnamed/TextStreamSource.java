/*
 * Abstract text source whose readFromStart reads from offset 0 through readRange, which subclasses
 * override. ToOTString decodes as UTF-8, and if anything throws it prints the stack trace and
 * returns null.
 */
package unnamed;

import com.google.common.io.CharStreams;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class TextStreamSource extends TextSourceBase {

	@Override
	public final void finalize() {
	}

	@Override
	public OtString ToOTString() {
		try {
			return new OtString(CharStreams
					.toString(new InputStreamReader(null, StandardCharsets.UTF_8)));
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	@Override
	public final int readFromStart(byte[] buffer, int bufferSize) {
		return readRange(buffer, 0, bufferSize);
	}

	@Override
	public int readRange(byte[] buffer, int index, int bufferSize) {
		throw null;
	}
}
